// Stand-in for Minecraft's Mouse (class_312): where the cursor was last put.
package net.minecraft;

public class class_312 {
    public double x;
    public double y;

    /**
     * The scaled point click() stored; the game's mouse reports window pixels.
     */
    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }
}
