/*
 * Keeps one static visibleScreen that order automation draws and drives on top of whatever screen
 * the client really has open. openAsBackgroundUi sets it, while render, tick and the key and mouse
 * methods forward to it. restoreAfterWorker, releaseForExternalScreen and clear drop it, and
 * restoreAfterWorker also makes it the current screen again.
 */
package dev.veltanex.donutsmpshop;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;

@Environment(EnvType.CLIENT)
public final class OrderAutomationUi {
    private static class_437 visibleScreen;

    private OrderAutomationUi() {
    }

    /**
     * Only shop and order confirmation screens are remembered; any other current screen leaves the
     * previous value in place.
     */
    public static void rememberCurrentLocalScreen(class_310 client) {
        if (client.field_1755 instanceof ShopScreen || client.field_1755 instanceof OrderConfirmScreen) {
            visibleScreen = client.field_1755;
        }
    }

    // While automation runs, the screen is kept as the visible overlay and only
    // set as the current screen when no container screen is open.
    public static boolean openAsBackgroundUi(class_437 screen) {
        // Returns false without touching anything when automation is idle, leaving the caller to
        // open the screen itself.
        if (!OrderAutomationState.isActive()) {
            return false;
        }
        setVisibleScreen(screen);
        class_310 client = class_310.method_1551();
        if (!(client.field_1755 instanceof class_465<?>)) {
            client.method_1507(screen);
        }
        return true;
    }

    /**
     * While automation runs, a current container screen stays open; otherwise the current screen
     * is closed.
     */
    public static void closeVisibleUi() {
        if (OrderAutomationState.isActive()) {
            visibleScreen = null;
            class_310 client = class_310.method_1551();
            if (!(client.field_1755 instanceof class_465<?>)) {
                client.method_1507(null);
            }
            return;
        }
        class_310.method_1551().method_1507(null);
    }

    public static void tick(class_310 client) {
        // Skipped when visibleScreen is also the current screen, which the client already ticks,
        // so it is never ticked twice in one tick.
        if (visibleScreen != null && visibleScreen != client.field_1755) {
            visibleScreen.method_25393();
        }
    }

    public static void render(class_332 guiGraphics, int width, int height, int mouseX, int mouseY, float partialTick) {
        if (visibleScreen == null) {
            return;
        }

        // Resized to the render size first, because the screen may have been initialized for a
        // different window size.
        ensureInitialized(visibleScreen, width, height);
        guiGraphics.method_71048();
        visibleScreen.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.method_71048();
        visibleScreen.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.method_73199();
    }

    public static void keyPressed(class_11908 event) {
        if (visibleScreen != null) {
            visibleScreen.method_25404(event);
        }
    }

    public static void mouseClicked(class_11909 event) {
        if (visibleScreen != null) {
            visibleScreen.method_25402(event, false);
        }
    }

    /**
     * Clears the field before switching screens, and switches only when field_1724 is set and the
     * remembered screen is not already current.
     */
    public static void restoreAfterWorker(class_310 client) {
        class_437 screen = visibleScreen;
        visibleScreen = null;
        if (client.field_1724 != null && client.field_1755 != screen) {
            client.method_1507(screen);
        }
    }

    public static void releaseForExternalScreen() {
        visibleScreen = null;
    }

    public static void clear() {
        visibleScreen = null;
    }

    /**
     * Ignored unless the visible screen is an order confirmation screen.
     */
    public static void showStatus(ShopEntry entry, String status) {
        if (visibleScreen instanceof OrderConfirmScreen confirmScreen) {
            confirmScreen.updateStatus(entry, status);
        }
    }

    private static void setVisibleScreen(class_437 screen) {
        visibleScreen = screen;
        class_310 client = class_310.method_1551();
        ensureInitialized(screen, client.method_22683().method_4486(), client.method_22683().method_4502());
    }

    /**
     * Re-initializes only on a size change, so rendering every frame does not rebuild the screen
     * each time.
     */
    private static void ensureInitialized(class_437 screen, int width, int height) {
        if (screen.field_22789 != width || screen.field_22790 != height) {
            screen.method_25423(width, height);
        }
    }
}
