// The start of the stand-in host: loads the mods as Fabric Loader does, joins a server, then plays the player's typed actions.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_1799;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;

public final class Main {
    private static class_310 client;
    private static class_437 shownScreen;

    private Main() {
    }

    /** Arguments: the server address, play.donutsmp.net unless given. Actions come one a line on standard input. */
    public static void main(String[] args) throws IOException {
        boot(args.length > 0 ? args[0] : "play.donutsmp.net");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                run(line);
            } catch (RuntimeException exception) {
                System.out.println("[host] cannot do \"" + line + "\": " + exception);
            }
        }
    }

    /** Creates the client, calls each mod's client entrypoints from its fabric.mod.json, then joins the server. */
    public static class_310 boot(String address) throws IOException {
        client = new class_310();
        // Registers the items, as the game does before any mod starts.
        class_1802.field_8162.maxCount();
        for (URL modJson : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (InputStream in = modJson.openStream()) {
                JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("entrypoints");
                // Only client entrypoints run here, each through its class's no-argument
                // constructor. Fabric Loader runs the main entrypoints before them. It also
                // accepts an entrypoint written as an object with an adapter, or as a field or
                // method reference.
                for (JsonElement entrypoint : entrypoints == null || !entrypoints.has("client") ? List.<JsonElement>of()
                        : entrypoints.getAsJsonArray("client")) {
                    ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance())
                            .onInitializeClient();
                }
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot start the entrypoint of " + modJson, exception);
            }
        }
        client.connect(address);
        shownScreen = null;
        return client;
    }

    /** One action of the start, as the README lists them. */
    public static void run(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> { }
            case "tick" -> {
                for (int tick = words.length > 1 ? Integer.parseInt(words[1]) : 1; tick > 0; tick--) {
                    client.tick();
                    reportScreen();
                }
            }
            case "click" -> client.click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "key" -> client.key(words[1].equalsIgnoreCase("escape") ? 256 : Character.toUpperCase(words[1].charAt(0)));
            case "look" -> look();
            case "inv" -> inventory();
            case "give" -> client.field_1724.method_31548().method_7394(new class_1799(item(words[1]), Integer.parseInt(words[2])));
            case "order" -> client.method_1562().server.addOrder(item(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
            case "chat" -> client.method_1562().gameMessage(class_2561.method_43470(line.trim().substring(5)));
            case "server" -> client.connect(words[1]);
            default -> {
                if (words[0].startsWith("/")) {
                    client.method_1562().method_45730(line.trim().substring(1));
                } else {
                    System.out.println("[host] unknown action: " + line);
                }
            }
        }
        reportScreen();
    }

    private static void reportScreen() {
        if (client.field_1755 != shownScreen) {
            shownScreen = client.field_1755;
            System.out.println("[screen] " + (shownScreen == null ? "none" : shownScreen.method_25440().getString()));
        }
    }

    private static void look() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            System.out.println("[frame] no screen");
            return;
        }
        class_332 context = new class_332();
        screen.method_47413(context, (int) client.field_1729.method_1603(), (int) client.field_1729.method_1604(), 0.0F);
        System.out.println("[frame] " + screen.method_25440().getString());
        context.drawn.forEach(drawn -> System.out.println("  " + drawn));
    }

    private static void inventory() {
        List<class_1799> stacks = client.field_1724.method_31548().method_67533();
        for (int slot = 0; slot < stacks.size(); slot++) {
            if (!stacks.get(slot).method_7960()) {
                System.out.println("[inv] " + slot + ": " + stacks.get(slot).method_7964().getString() + " x" + stacks.get(slot).method_7947());
            }
        }
    }

    private static class_1792 item(String id) {
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", id));
        if (item == null) {
            throw new IllegalArgumentException("No item " + id);
        }
        return item;
    }
}
