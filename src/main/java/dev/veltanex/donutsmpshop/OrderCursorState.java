/*
 * Saves the cursor position and puts it back once the next screen is initialized, repeating the
 * restore on two further ticks. capture must run first, because onScreenInitialized and tick do
 * nothing until it has. The saved state clears after the restore when automation is idle, and
 * otherwise after 200 ticks.
 */
package dev.veltanex.donutsmpshop;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
final class OrderCursorState {
    private static final int RESTORE_TIMEOUT_TICKS = 200;

    private static boolean saved;
    private static double x;
    private static double y;
    private static int timeoutTicks;
    private static int restoreTicks;
    private static boolean clearAfterRestore;

    private OrderCursorState() {
    }

    static void capture(class_310 client) {
        x = client.field_1729.method_1603();
        y = client.field_1729.method_1604();
        saved = true;
        timeoutTicks = RESTORE_TIMEOUT_TICKS;
        clearAfterRestore = false;
    }

    static void onScreenInitialized(class_310 client, class_437 screen) {
        if (!saved) {
            return;
        }
        restore(client);
        restoreTicks = 2;
        // Clearing after the restore happens only when automation is inactive, has no pending
        // requests and would not cover this screen; otherwise the position stays saved for later
        // screens.
        clearAfterRestore = !OrderAutomationState.isActive()
            && !OrderAutomationState.hasPendingRequests()
            && !OrderAutomationState.shouldCover(screen);
    }

    static void tick() {
        if (!saved) {
            return;
        }
        if (restoreTicks > 0) {
            restore(class_310.method_1551());
            restoreTicks--;
            if (restoreTicks == 0 && clearAfterRestore) {
                clear();
                return;
            }
        } else if (OrderAutomationState.isActive()) {
            class_310 client = class_310.method_1551();
            x = client.field_1729.method_1603();
            y = client.field_1729.method_1604();
        }
        // The timeout counts down on every saved tick, restore ticks included.
        if (--timeoutTicks <= 0) {
            clear();
        }
    }

    private static void restore(class_310 client) {
        GLFW.glfwSetCursorPos(client.method_22683().method_4490(), x, y);
    }

    static void clear() {
        saved = false;
        timeoutTicks = 0;
        restoreTicks = 0;
        clearAfterRestore = false;
    }
}
