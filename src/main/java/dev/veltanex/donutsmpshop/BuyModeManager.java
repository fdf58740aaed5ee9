package dev.veltanex.donutsmpshop;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Client-only static state: the buy mode the player chose, kept in donutsmpshop.properties in the
 * Fabric config folder.
 */
@Environment(EnvType.CLIENT)
public final class BuyModeManager {
    private static final String FILE_NAME = "donutsmpshop.properties";
    private static final String MODE_KEY = "buyMode";

    private static BuyMode current = BuyMode.AUCTION_HOUSE;

    private BuyModeManager() {
    }

    /**
     * A missing file, an unreadable one or an unknown mode all give AUCTION_HOUSE.
     */
    public static void load() {
        // Reset first, so a missing or failed file never leaves the mode from an earlier load or
        // toggle in place.
        current = BuyMode.AUCTION_HOUSE;
        Path file = configFile();
        if (!Files.exists(file)) {
            return;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
            // An absent key or an unknown name makes valueOf throw IllegalArgumentException.
            // Properties.load also throws it for a malformed unicode escape.
            current = BuyMode.valueOf(properties.getProperty(MODE_KEY, ""));
        } catch (IOException | IllegalArgumentException exception) {
            // A directory at the path passes the exists check but fails here with IOException, so
            // it also gives AUCTION_HOUSE.
            DonutSMPShop.LOGGER.warn("DonutSMP Shop: cannot read {}, using Auction House mode: {}", file, exception.toString());
        }
    }

    public static BuyMode current() {
        return current;
    }

    /**
     * AUCTION_HOUSE becomes ORDERS and any other mode AUCTION_HOUSE, as the toggle's label says.
     * The new mode is saved at once.
     */
    public static void toggle() {
        current = current == BuyMode.AUCTION_HOUSE ? BuyMode.ORDERS : BuyMode.AUCTION_HOUSE;
        // A failed save is only logged. The mode still holds for this session, but the next load
        // reads whatever the file last held.
        save();
    }

    private static void save() {
        Path file = configFile();
        Properties properties = new Properties();
        properties.setProperty(MODE_KEY, current.name());
        try {
            // The config folder may not exist yet on a first start.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                properties.store(writer, "DonutSMP Shop");
            }
        } catch (IOException exception) {
            DonutSMPShop.LOGGER.warn("DonutSMP Shop: cannot save {}: {}", file, exception.toString());
        }
    }

    private static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }
}
