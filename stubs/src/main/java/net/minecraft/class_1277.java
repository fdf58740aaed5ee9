// Stand-in for Minecraft's SimpleInventory (class_1277): a fixed number of stacks, empty at first.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1277 implements class_1263 {
    private final List<class_1799> stacks;

    public class_1277(int size) {
        stacks = new ArrayList<>(Collections.nCopies(size, class_1799.field_8037));
    }

    @Override
    public class_1799 method_5438(int index) {
        return stacks.get(index);
    }

    @Override
    public void method_5447(int index, class_1799 stack) {
        // No markDirty call, unlike SimpleInventory.
        stacks.set(index, stack);
    }
}
