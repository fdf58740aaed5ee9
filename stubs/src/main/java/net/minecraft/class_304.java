// Stand-in for Minecraft's KeyBinding (class_304): one bound key.
package net.minecraft;

public class class_304 {
    private final int key;

    public class_304(int key) {
        this.key = key;
    }

    public boolean method_1417(class_11908 input) {
        return input.key() == key;
    }
}
