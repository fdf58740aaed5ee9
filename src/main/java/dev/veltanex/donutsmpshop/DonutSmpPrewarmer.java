/*
 * Runs a one-time warm-up of shop data, the shop and order confirmation screens, and the order
 * automation state, with a static flag so repeated calls do nothing.
 */
package dev.veltanex.donutsmpshop;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
final class DonutSmpPrewarmer {
    private static boolean prewarmed;

    private DonutSmpPrewarmer() {
    }

    static void prewarmNow() {
        if (prewarmed) {
            return;
        }

        ShopData.prewarm();
        ShopScreen.prewarm();
        OrderConfirmScreen.prewarm();
        OrderAutomationState.prewarm();
        // Set only after all four steps return, so a throwing step leaves it false and the next
        // tick tries again.
        prewarmed = true;
    }

    static void tick(class_310 client) {
        if (prewarmed) {
            return;
        }
        if (client.field_1724 != null && DonutSmpServerGuard.isOnDonutSmp()) {
            prewarmNow();
        }
    }
}
