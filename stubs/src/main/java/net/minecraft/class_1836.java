// Stand-in for Minecraft's TooltipType (class_1836): the basic tooltip.
package net.minecraft;

public final class class_1836 {
    /**
     * The game also has an advanced type; only the basic one exists here.
     */
    public static final class_1836 field_41070 = new class_1836();

    private class_1836() {
    }
}
