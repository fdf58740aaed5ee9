// Stand-in for Minecraft's GameOptions (class_315): the inventory key, E.
package net.minecraft;

public class class_315 {
    public final class_304 field_1822 = new class_304(69);
}
