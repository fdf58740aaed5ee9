// Stand-in for Minecraft's PositionedSoundInstance (class_1109): one sound to play once.
package net.minecraft;

public record class_1109(class_2960 method_4775, class_3419 method_4774, float method_4781, float method_4782)
        implements class_1113 {
}
