// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and its components.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps an item, a settable count and components in insertion order. Unlike the game, a tooltip
 * here holds only the name and lore lines.
 */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return item;
    }

    public int method_7947() {
        return count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public int method_7914() {
        return item.maxCount();
    }

    public boolean method_7946() {
        return method_7914() > 1;
    }

    public boolean method_7960() {
        return item == class_1802.field_8162 || count <= 0;
    }

    public class_2561 method_7964() {
        class_2561 customName = method_58694(class_9334.field_49631);
        return customName != null ? customName : method_63693();
    }

    public class_2561 method_63693() {
        return item.name();
    }

    /**
     * Unlike the game, which returns the shared empty stack when copying an empty one, this always
     * builds a new stack.
     */
    public class_1799 method_7972() {
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) {
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57381(class_9331<T> type) {
        return (T) components.remove(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) {
        return (T) components.get(type);
    }

    public List<class_9336<?>> method_57353() {
        return components.values().stream().<class_9336<?>>map(class_9336::new).toList();
    }

    public boolean method_31574(class_1792 item) {
        return this.item == item;
    }

    public static boolean method_31577(class_1799 first, class_1799 second) {
        return first.item == second.item && first.components.equals(second.components);
    }

    /** The name, then the lore lines. */
    public List<class_2561> method_7950(class_1792.class_9635 context, class_746 player, class_1836 type) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(method_7964());
        class_9290 lore = method_58694(class_9334.field_49632);
        if (lore != null) {
            lines.addAll(lore.comp_2400());
        }
        return lines;
    }
}
