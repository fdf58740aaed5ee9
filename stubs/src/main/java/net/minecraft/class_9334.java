// Stand-in for Minecraft's DataComponentTypes (class_9334): custom name, lore and potion contents.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");
    public static final class_9331<class_9290> field_49632 = new class_9331<>("minecraft:lore");
    public static final class_9331<class_1844> field_49651 = new class_9331<>("minecraft:potion_contents");

    private class_9334() {
    }
}
