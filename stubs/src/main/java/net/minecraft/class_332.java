// Stand-in for Minecraft's DrawContext (class_332): records the texts, items and tooltip of a frame.
// As in the game, a text whose ARGB colour has zero alpha is not drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Records text, item and tooltip draws as strings in drawn and renders nothing. Fills, textures
 * and stack overlays are ignored.
 */
public class class_332 {
    public final List<String> drawn = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    public void method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        if (color >>> 24 == 0) {
            return;
        }
        drawn.add("text \"" + text + "\" at " + x + "," + y);
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        if (color >>> 24 == 0) {
            return;
        }
        drawn.add("text \"" + text + "\" centred at " + centerX + "," + y);
    }

    public void method_51434(class_327 renderer, List<class_2561> lines, int x, int y) {
        drawn.add("tooltip " + lines.stream().map(line -> "\"" + line.getString() + "\"").collect(Collectors.joining(" / ")));
    }

    public void method_51427(class_1799 stack, int x, int y) {
        drawn.add("item \"" + stack.method_7964().getString() + "\" (" + class_7923.field_41178.method_10221(stack.method_7909())
                + ") x" + stack.method_7947() + " at " + x + "," + y);
    }

    public void method_51431(class_327 renderer, class_1799 stack, int x, int y) {
    }

    public void method_25290(String pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
    }

    public void method_71048() {
    }

    public void method_73199() {
    }
}
