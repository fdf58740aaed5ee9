/*
 * When OrderAutomationState.shouldCover accepts the current class_437, this replaces the body of
 * its method_47413 with OrderAutomationUi.render. The covering UI receives the screen's
 * field_22789 and field_22790 along with the mouse and tick arguments.
 */
package dev.veltanex.donutsmpshop.mixin;

import dev.veltanex.donutsmpshop.OrderAutomationState;
import dev.veltanex.donutsmpshop.OrderAutomationUi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_437.class)
public abstract class AutomatedOrdersScreenRenderMixin {
    @Inject(method = "method_47413", at = @At("HEAD"), cancellable = true)
    private void donutsmpshop$renderConfirmInsteadOfAutomatedOrders(
        class_332 guiGraphics,
        int mouseX,
        int mouseY,
        float deltaTick,
        CallbackInfo callbackInfo
    ) {
        // The cast goes through Object because, at compile time, the mixin class is not a subtype
        // of class_437.
        class_437 screen = (class_437) (Object) this;
        if (!OrderAutomationState.shouldCover(screen)) {
            return;
        }

        OrderAutomationUi.render(guiGraphics, screen.field_22789, screen.field_22790, mouseX, mouseY, deltaTick);
        // Cancelling after drawing stops the original body, so only the covering UI appears for
        // that frame.
        callbackInfo.cancel();
    }
}
