/*
 * Boots the game once with Orders saved as the buy mode, then checks what the mod registered at
 * start and drives /shop through its menus, the buy-mode toggle and ORDER CONFIRM. Every test,
 * including the first, runs after a rejoin in Auction House mode. The restart test launches a
 * second JVM on the same game folder to show that the toggled mode survives a restart.
 */
package dev.veltanex.donutsmpshop;

import static dev.veltanex.donutsmpshop.Player.click;
import static dev.veltanex.donutsmpshop.Player.run;
import static dev.veltanex.donutsmpshop.Player.title;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_1140;
import net.minecraft.class_2960;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_7923;

/** The mod's start, /shop, the menus, the buy mode and ORDER CONFIRM, from the start. */
class ShopScreensTest {
    @TempDir
    static Path gameDir;
    private static BuyMode loadedMode;

    @BeforeAll
    static void start() throws IOException {
        // A saved Orders mode, for the start to load.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/donutsmpshop.properties"), "buyMode=ORDERS\n");
        Player.start(gameDir);
        loadedMode = BuyModeManager.current();
    }

    @Test
    void startLoadsTheModWithItsSoundsModeCommandAndMixins() {
        assertEquals(BuyMode.ORDERS, loadedMode);
        for (String sound : List.of("confirm_xp", "villager_no")) {
            // Both of the mod's sounds must resolve under the donutsmpshop namespace.
            assertNotNull(class_7923.field_41172.method_10223(class_2960.method_60655("donutsmpshop", sound)), sound);
        }
        for (Class<?> target : List.of(class_437.class, class_634.class, class_1140.class)) {
            // A declared method whose name starts with donutsmpshop$ is taken as the sign that the
            // mod's mixin was applied to that class.
            assertTrue(Arrays.stream(target.getDeclaredMethods()).map(Method::getName).anyMatch(name -> name.startsWith("donutsmpshop$")),
                    target.getName());
        }
        // The command is dispatched directly with a null source, so the registered /shop
        // requirement must accept null, or the dispatcher throws.
        Player.client.method_1562().commands.execute("shop", null);
        run("tick");
        assertEquals("SHOP", title());
    }

    @BeforeEach
    void rejoin() {
        Player.rejoin(BuyMode.AUCTION_HOUSE);
    }

    @Test
    void shopOpensOnDonutSmpInsteadOfReachingTheServer() {
        String output = run("/shop", "tick");
        assertFalse(output.contains("[server]"), output);
        assertEquals("SHOP", title());

        // Neither an unrelated host nor one that only ends in donutsmp.net is DonutSMP, so /shop
        // goes to the server and no screen opens.
        for (String server : List.of("mc.example.net", "notdonutsmp.net")) {
            output = run("server " + server, "/shop", "tick");
            assertTrue(output.contains("[server] /shop"), output);
            assertEquals("none", title());
        }
        // Even on a DonutSMP host written in mixed case with a trailing dot, /shop with an
        // argument is passed on to the server.
        output = run("server PLAY.DonutSMP.net.", "/shop buy", "tick");
        assertTrue(output.contains("[server] /shop buy"), output);
        assertEquals("none", title());
    }

    @Test
    void categoriesOpenWithNineEntriesAndBackEscapeAndInventoryKeyReturn() {
        run("/shop", "tick");
        String[] names = {"END", "NETHER", "GEAR", "FOOD"};
        // Category slots run from 11 to 14; even indexes leave through Back at slot 26 and odd
        // ones through escape, so both paths are covered.
        for (int index = 0; index < names.length; index++) {
            String output = run(click(11 + index), "tick 3", "look");
            assertEquals("SHOP - " + names[index], title());
            // Nine entries, the buy-mode toggle and Back.
            assertEquals(11, output.lines().filter(line -> line.startsWith("  item")).count(), output);
            assertTrue(output.contains("item \"Back\""), output);
            run(index % 2 == 0 ? click(26) : "key escape", "tick 3");
            assertEquals("SHOP", title());
        }
        // The inventory key goes back from a category to SHOP, and escape from SHOP closes the
        // screen.
        run(click(11), "tick 3", "key e");
        assertEquals("SHOP", title());
        run("key escape");
        assertEquals("none", title());
    }

    @Test
    void buyModeToggleSwitchesItsLabelAndIsKeptAcrossARestart() throws Exception {
        assertTrue(run("/shop", "tick", "look").contains("item \"Buy Mode: Auction House\""));
        // Slot 18 is the buy-mode toggle, and its label follows the new mode at once.
        String output = run(click(18), "tick 3", "look");
        assertTrue(output.contains("item \"Buy Mode: Orders\""), output);

        // The child JVM gets the same -javaagent and class path, so the mod loads there as it does
        // here.
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(argument -> argument.startsWith("-javaagent:")).findFirst().orElseThrow();
        Process restart = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), agent,
                "-Dhost.gameDir=" + gameDir, "-cp", System.getProperty("java.class.path"), "host.Main").start();
        // Closing standard input after the three actions ends the child's input; a zero exit code
        // is expected.
        restart.getOutputStream().write("/shop\ntick\nlook\n".getBytes(StandardCharsets.UTF_8));
        restart.getOutputStream().close();
        output = new String(restart.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, restart.waitFor());
        assertTrue(output.contains("item \"Buy Mode: Orders\""), output);
    }

    @Test
    void ordersModeEntryOpensOrderConfirmAndBackOrEscapeReturnToTheCategory() {
        // The rejoin left the mode at Auction House, so one toggle switches to Orders.
        BuyModeManager.toggle();
        String output = Player.openEnderPearlConfirm() + run("look");
        assertEquals("ORDER CONFIRM", title());
        for (String drawn : List.of("item \"Ender Pearl\"", "item \"CONFIRM\"", "item \"Back\"")) {
            assertTrue(output.contains(drawn), output);
        }
        run(click(26), "tick 3");
        assertEquals("SHOP - END", title());
        // Reopens the Ender Pearl entry to check that escape, like Back at 26, returns to the
        // category.
        run(click(10), "tick 3", "key escape");
        assertEquals("SHOP - END", title());
    }
}
