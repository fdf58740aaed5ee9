/*
 * Checks rules that need no screens: the buy mode saved to and loaded from the properties file,
 * the Auction House commands built from shop entries, server host normalization, and text
 * normalization of server item names.
 */
package dev.veltanex.donutsmpshop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTest {
    @TempDir
    Path gameDir;

    @Test
    void buyModeSavedByToggleIsLoadedAtTheNextStartAndABadFileGivesAuctionHouse() throws IOException {
        // BuyModeManager's config folder is expected to be gameDir/config, which is where the test
        // writes the bad files.
        System.setProperty("host.gameDir", gameDir.toString());
        Path file = gameDir.resolve("config/donutsmpshop.properties");

        BuyModeManager.load();
        assertEquals(BuyMode.AUCTION_HOUSE, BuyModeManager.current(), "no file");
        BuyModeManager.toggle();
        BuyModeManager.load();
        assertEquals(BuyMode.ORDERS, BuyModeManager.current(), "saved by toggle");
        BuyModeManager.toggle();
        BuyModeManager.load();
        assertEquals(BuyMode.AUCTION_HOUSE, BuyModeManager.current(), "toggled back");

        for (String content : List.of("buyMode=ORDERS\\u00zz", "buyMode=SOMETHING", "")) {
            Files.writeString(file, content);
            BuyModeManager.load();
            assertEquals(BuyMode.AUCTION_HOUSE, BuyModeManager.current(), content);
        }
        Files.delete(file);
        // A directory at the file's path passes Files.exists but cannot be read as a file, which
        // exercises the IOException branch.
        Files.createDirectory(file);
        BuyModeManager.load();
        assertEquals(BuyMode.AUCTION_HOUSE, BuyModeManager.current(), "unreadable");
    }

    @Test
    void entriesSearchTheAuctionHouseForAStackOnlyOfStackableItems() {
        // Keyed by display name, so if two categories share a name, the later entry wins.
        Map<String, String> commands = new HashMap<>();
        for (ShopCategory category : ShopData.mainCategories()) {
            ShopData.entries(category).forEach(entry -> commands.put(entry.displayName(), entry.command()));
        }
        assertEquals("ah ender pearl stack", commands.get("Ender Pearl"));
        assertEquals("ah shulker box", commands.get("Shulker Box"));
        assertEquals("ah totem", commands.get("Totem of Undying"));
        assertEquals("ah bottle o' enchanting stack", commands.get("Bottle o' Enchanting"));
    }

    @Test
    void normalizedHostKeepsTheHostOfGoodAddressesOnly() {
        // Surrounding spaces, case, the port and a trailing dot are all removed, whether the dot
        // comes before or after the port.
        assertEquals("play.donutsmp.net", DonutSmpServerGuard.normalizedHost(" Play.DonutSMP.net:25565. "));
        assertEquals("donutsmp.net", DonutSmpServerGuard.normalizedHost("DONUTSMP.NET."));
        assertEquals("play.donutsmp.net", DonutSmpServerGuard.normalizedHost("play.donutsmp.net.:25565"));
        // Addresses with IPv6 brackets, paths, schemes, several colons, an empty or non-numeric
        // port, and the empty string all give "".
        for (String bad : List.of("[::1]:25565", "donutsmp.net/shop", "https://donutsmp.net", "a:b:25565",
                "donutsmp.net:", "donutsmp.net:port", "")) {
            assertEquals("", DonutSmpServerGuard.normalizedHost(bad), bad);
        }
    }

    @Test
    void normalizeReadsServerTextAsPlainLowerCase() {
        // Normalizing strips section-sign formatting codes, maps small-capital letters to plain
        // ones, folds curly apostrophes to ' and drops "!".
        assertEquals("diamond sword", OrderStackText.normalize("\u00a7aDiamond \u00a7lSword"));
        assertEquals("collect items", OrderStackText.normalize("\u1d04\u1d0f\u029f\u029f\u1d07\u1d04\u1d1b \u026a\u1d1b\u1d07\u1d0d\ua731"));
        assertEquals("bottle o' enchanting", OrderStackText.normalize("Bottle o\u2019 Enchanting!"));
        assertEquals("minecraft:experience_bottle", OrderStackText.normalize("minecraft:experience_bottle"));
        // The loose form also drops the namespace, turns underscores into spaces and removes a
        // lone "o" word, so the id and the display name can match.
        assertEquals("experience bottle", OrderStackText.looseNormalize("minecraft:experience_bottle"));
        assertEquals("bottle enchanting", OrderStackText.looseNormalize("Bottle o\u2018 Enchanting"));
        assertEquals("jack lantern", OrderStackText.looseNormalize("minecraft:jack_o_lantern"));
    }
}
