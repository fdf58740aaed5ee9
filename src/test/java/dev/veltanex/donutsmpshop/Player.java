package dev.veltanex.donutsmpshop;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import host.Main;
import net.minecraft.class_1799;
import net.minecraft.class_310;

/**
 * Test helper: the player at the start of the stand-in host, typing its actions and reading what
 * it prints. The host boots once per test JVM.
 */
final class Player {
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    static class_310 client;

    private Player() {
    }

    static void start(Path gameDir) throws IOException {
        System.setProperty("host.gameDir", gameDir.toString());
        // Autoflush capture of everything printed, for the whole JVM.
        System.setOut(new PrintStream(OUTPUT, true, StandardCharsets.UTF_8));
        client = Main.boot("play.donutsmp.net");
    }

    /** Joins the server again with an empty inventory, and lets the mod's leftover state run out. */
    static void rejoin(BuyMode mode) {
        // Only slots 0 to 35 are cleared.
        for (int slot = 0; slot < 36; slot++) {
            client.field_1724.method_31548().method_5447(slot, class_1799.field_8037);
        }
        // toggle flips the mode and saves it, so it runs only when the mode differs.
        if (BuyModeManager.current() != mode) {
            BuyModeManager.toggle();
        }
        // 200 ticks let any leftover collection time out.
        run("server play.donutsmp.net", "tick 200");
    }

    /** Runs the actions and returns what was printed since the last run, theirs included. */
    static String run(String... actions) {
        for (String action : actions) {
            Main.run(action);
        }
        String printed = OUTPUT.toString(StandardCharsets.UTF_8);
        // Reset so each run returns only its own output.
        OUTPUT.reset();
        return printed;
    }

    /** Clicks slot s of the shop or confirm screen. */
    static String click(int slot) {
        // Nine slots per row, 18 pixels apart. Slot 11 gives "click 178 122".
        return "click " + (142 + 18 * (slot % 9)) + " " + (104 + 18 * (slot / 9));
    }

    static String title() {
        return client.field_1755 == null ? "none" : client.field_1755.method_25440().getString();
    }

    /** In Orders mode: /shop, End, Ender Pearl, which opens ORDER CONFIRM. */
    static String openEnderPearlConfirm() {
        // Slot 11 of SHOP is END and slot 10 of END is Ender Pearl. The ticks let each screen
        // open.
        return run("/shop", "tick", click(11), "tick 3", click(10), "tick 3");
    }
}
