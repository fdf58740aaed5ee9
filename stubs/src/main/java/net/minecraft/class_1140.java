// Stand-in for Minecraft's SoundSystem (class_1140): prints each sound that plays instead of playing it.
package net.minecraft;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class class_1140 {
    /** Sound events that each namespace's assets/NAMESPACE/sounds.json defines. */
    private final Map<String, JsonObject> soundSets = new HashMap<>();
    private final Map<class_1113, Integer> delayed = new LinkedHashMap<>();

    public class_11518 method_4854(class_1113 sound) {
        class_2960 id = sound.method_4775();
        // Ids in the minecraft namespace count as known without any check, so an undefined
        // minecraft sound still prints as played; Minecraft checks every id against its loaded
        // sound events.
        if (!"minecraft".equals(id.method_12836()) && !soundSet(id.method_12836()).has(id.method_12832())) {
            System.err.println("Unable to play unknown soundEvent: " + id);
            return class_11518.field_60956;
        }
        System.out.println("[sound] " + id);
        return class_11518.field_60955;
    }

    public void method_4852(class_1113 sound, int delayTicks) {
        delayed.put(sound, delayTicks);
    }

    public void method_22139(class_1117 sound) {
        delayed.put(sound, 1);
    }

    /** Plays the delayed sounds that are due. */
    public void tick() {
        Map<class_1113, Integer> due = new LinkedHashMap<>();
        for (Iterator<Map.Entry<class_1113, Integer>> it = delayed.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<class_1113, Integer> entry = it.next();
            if (entry.getValue() <= 1) {
                due.put(entry.getKey(), 0);
                it.remove();
            } else {
                entry.setValue(entry.getValue() - 1);
            }
        }
        due.keySet().forEach(this::method_4854);
    }

    private JsonObject soundSet(String namespace) {
        return soundSets.computeIfAbsent(namespace, ignored -> {
            try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + namespace + "/sounds.json")) {
                return in == null ? new JsonObject()
                        : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception exception) {
                return new JsonObject();
            }
        });
    }

    /** Stand-in for SoundSystem.PlayResult. */
    public enum class_11518 {
        field_60955,
        field_60956
    }
}
