// Stand-in for Minecraft's Potions (class_1847): the one potion the mod names.
package net.minecraft;

public final class class_1847 {
    /**
     * Holds an id, where the game's entry holds a Potion.
     */
    public static final class_6880<class_2960> field_8974 = new class_6880<>(class_2960.method_60655("minecraft", "slow_falling"));

    private class_1847() {
    }
}
