// Stand-in for Minecraft's PotionContentsComponent (class_1844): the potion of a stack, or none.
package net.minecraft;

/**
 * The game keeps the potion in an Optional, with colour and effects beside it; here no potion is
 * null.
 */
public record class_1844(class_6880<?> potion) {
    public static final class_1844 field_49274 = new class_1844(null);

    public class_1844 method_57403(class_6880<?> potion) {
        return new class_1844(potion);
    }
}
