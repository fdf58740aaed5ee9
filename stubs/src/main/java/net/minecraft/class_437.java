// Stand-in for Minecraft's Screen (class_437): size, title, input and the frame it draws.
package net.minecraft;

/**
 * Holds the size, the title and the shared client. Init runs again on each resize.
 */
public abstract class class_437 {
    private static final int KEY_ESCAPE = 256;

    protected final class_310 field_22787 = class_310.method_1551();
    protected final class_327 field_22793 = field_22787.field_1772;
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    protected void method_25426() {
    }

    public final void method_25423(int width, int height) {
        field_22789 = width;
        field_22790 = height;
        method_25426();
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25404(class_11908 input) {
        // Unlike the game, escape closes the screen even when the close-on-escape check returns
        // false.
        if (input.key() == KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return false;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25393() {
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
    }

    public boolean method_25402(class_11909 click, boolean doubleClick) {
        return false;
    }

    public void method_47413(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        method_25420(context, mouseX, mouseY, deltaTicks);
        method_25394(context, mouseX, mouseY, deltaTicks);
    }

    public class_2561 method_25440() {
        return field_22785;
    }
}
