/*
 * Describes one shop slot: its label, icon item, command, display stack, tooltip and the data used
 * to match and collect orders. The four short constructors all end in the canonical one, which
 * derives the stack, tooltip and order fields from the display name and the icon stack, so callers
 * only supply name, icon, command, amount and optional aliases.
 */
package dev.veltanex.donutsmpshop;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public record ShopEntry(String displayName,
                 class_1792 icon,
                 String command,
                 class_1799 stack,
                 List<class_2561> tooltip,
                 String orderMatchName,
                 class_1792 orderMatchItem,
                 List<String> orderAliases,
                 int orderCollectAmount,
                 boolean orderCollectEnabled) {
    /**
     * Item-only forms wrap the item in a new stack and pass no aliases.
     */
    public ShopEntry(String displayName, class_1792 icon, String command, int orderCollectAmount) {
        this(displayName, new class_1799(icon), command, orderCollectAmount, List.of());
    }

    public ShopEntry(String displayName, class_1799 iconStack, String command, int orderCollectAmount) {
        this(displayName, iconStack, command, orderCollectAmount, List.of());
    }

    public ShopEntry(String displayName, class_1792 icon, String command, int orderCollectAmount, List<String> orderAliases) {
        this(displayName, new class_1799(icon), command, orderCollectAmount, orderAliases);
    }

    /**
     * Along this path orderMatchName always equals displayName, orderMatchItem equals icon and
     * orderCollectEnabled is true; List.copyOf throws on a null list or a null alias.
     */
    public ShopEntry(
            String displayName,
            class_1799 iconStack,
            String command,
            int orderCollectAmount,
            List<String> orderAliases
    ) {
        this(
                displayName,
                iconStack.method_7909(),
                command,
                displayStack(displayName, iconStack),
                List.of(class_2561.method_43470(displayName).method_27692(class_124.field_1068)),
                displayName,
                iconStack.method_7909(),
                List.copyOf(orderAliases),
                orderCollectAmount,
                true
        );
    }

    /**
     * Public so ShopScreen can build labelled stacks, such as Back and the buy-mode toggle, that
     * are not shop entries.
     */
    public static class_1799 displayStack(String displayName, class_1792 icon) {
        return displayStack(displayName, new class_1799(icon));
    }

    /**
     * Works on the result of method_7972 on the input and sets the label component there, so the
     * returned stack and the tooltip carry the same text and formatting.
     */
    private static class_1799 displayStack(String displayName, class_1799 iconStack) {
        class_1799 stack = iconStack.method_7972();
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(displayName).method_27692(class_124.field_1068));
        return stack;
    }
}
