/*
 * After every screen is initialized, tells the automation and cursor state about it and, for
 * container screens, adds key and mouse filters. While OrderAutomationState says the screen should
 * be covered, each filter passes the input to OrderAutomationUi and returns false, so the
 * container itself never receives it.
 */
package dev.veltanex.donutsmpshop;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_465;

@Environment(EnvType.CLIENT)
public final class OrderAutomationOverlay {
    private OrderAutomationOverlay() {
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            OrderAutomationState.onScreenInitialized(screen);
            OrderCursorState.onScreenInitialized(client, screen);
            // Only container screens get the input filters; every other screen is still reported
            // to both state classes above.
            if (!(screen instanceof class_465<?>)) {
                return;
            }

            ScreenKeyboardEvents.allowKeyPress(screen).register((currentScreen, event) -> {
                if (!OrderAutomationState.shouldCover(currentScreen)) {
                    return true;
                }
                OrderAutomationUi.keyPressed(event);
                return false;
            });

            ScreenMouseEvents.allowMouseClick(screen).register((currentScreen, event) -> {
                if (!OrderAutomationState.shouldCover(currentScreen)) {
                    return true;
                }
                OrderAutomationUi.mouseClicked(event);
                return false;
            });
        });
    }
}
