// Stand-in for Minecraft's ClientPlayerInteractionManager (class_636): sends slot clicks to the server.
package net.minecraft;

public class class_636 {
    private final class_310 client;
    private final class_634 connection;

    public class_636(class_310 client, class_634 connection) {
        this.client = client;
        this.connection = connection;
    }

    public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_746 player) {
        // The button and player are ignored, and the local handler is not updated as the game does
        // before sending.
        client.execute(() -> connection.server.click(syncId, slotId, actionType));
    }
}
