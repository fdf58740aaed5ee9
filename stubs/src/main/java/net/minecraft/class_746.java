// Stand-in for Minecraft's ClientPlayerEntity (class_746): chat, sounds, its inventory and closing containers.
package net.minecraft;

public class class_746 {
    private final class_310 client;
    private final class_1661 inventory = new class_1661();

    public class_746(class_310 client) {
        this.client = client;
    }

    /**
     * The overlay flag is ignored; the game shows such messages above the hotbar.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[chat] " + message.getString());
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        client.soundSystem.method_4854(new class_1109(sound.comp_3319(), class_3419.field_15248, volume, pitch));
    }

    /** Tells the server the container closed, then closes the screen. */
    public void method_7346() {
        class_634 connection = client.method_1562();
        if (client.field_1755 instanceof class_465<?> screen && connection != null) {
            int syncId = screen.method_17577().field_7763;
            client.execute(() -> connection.server.closed(syncId));
        }
        client.method_1507(null);
    }

    public class_1661 method_31548() {
        return inventory;
    }
}
