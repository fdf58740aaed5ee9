// Stand-in for Minecraft's Item (class_1792): a max stack size; its id comes from the item registry.
package net.minecraft;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

public class class_1792 {
    private final int maxCount;

    public class_1792(int maxCount) {
        this.maxCount = maxCount;
    }

    public int maxCount() {
        return maxCount;
    }

    /** The English name, made from the registry path: "ender_pearl" is "Ender Pearl". */
    public class_2561 name() {
        String path = class_7923.field_41178.method_10221(this).method_12832();
        return class_2561.method_43470(Arrays.stream(path.split("_"))
                .map(word -> word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1))
                .collect(Collectors.joining(" ")));
    }

    /** Stand-in for Item.TooltipContext. */
    public interface class_9635 {
        /**
         * The world is ignored here; the game's context uses it.
         */
        static class_9635 method_59528(class_638 world) {
            return new class_9635() { };
        }
    }
}
