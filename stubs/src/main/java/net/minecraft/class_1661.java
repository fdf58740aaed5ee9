// Stand-in for Minecraft's PlayerInventory (class_1661): the player's 36 main stacks.
package net.minecraft;

import java.util.List;

public class class_1661 extends class_1277 {
    public class_1661() {
        super(36);
    }

    public List<class_1799> method_67533() {
        return java.util.stream.IntStream.range(0, 36).mapToObj(this::method_5438).toList();
    }

    /** Merges into matching stacks first, then fills empty slots; the stack keeps what did not fit. */
    public boolean method_7394(class_1799 stack) {
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            // Slots are scanned from index 0, with no offhand and no preference for the selected
            // hotbar slot, which Minecraft's insertStack checks first.
            for (int index = 0; index < 36 && !stack.method_7960(); index++) {
                class_1799 held = method_5438(index);
                if (pass == 0 ? held.method_7960() || !class_1799.method_31577(held, stack) : !held.method_7960()) {
                    continue;
                }
                int moved = Math.min(stack.method_7947(), stack.method_7914() - (pass == 0 ? held.method_7947() : 0));
                if (pass == 0) {
                    held.method_7939(held.method_7947() + moved);
                } else {
                    class_1799 placed = stack.method_7972();
                    placed.method_7939(moved);
                    method_5447(index, placed);
                }
                stack.method_7939(stack.method_7947() - moved);
            }
        }
        return stack.method_7960();
    }
}
