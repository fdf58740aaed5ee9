/*
 * Drops two kinds of incoming sound packets on class_634 before they are handled. A packet is
 * dropped when OrderAutomationState.shouldSuppressHiddenOrderSound accepts four values read from
 * it plus a source tag. The positioned hook (class_2767) and the entity hook (class_2765) work in
 * parallel. Both skip null packets, cancel at HEAD, and route any Throwable to
 * onSoundSuppressionFailure, so the packet is handled unchanged when the check fails.
 */
package dev.veltanex.donutsmpshop.mixin;

import dev.veltanex.donutsmpshop.OrderAutomationState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2765;
import net.minecraft.class_2767;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public abstract class AutomatedOrdersSoundMixin {
    @Inject(method = "method_11146", at = @At("HEAD"), cancellable = true)
    private void donutsmpshop$suppressAutomatedOrderSound(class_2767 packet, CallbackInfo callbackInfo) {
        // A null packet returns without cancelling, so the original handler still receives it.
        if (packet == null) {
            return;
        }
        try {
            if (OrderAutomationState.shouldSuppressHiddenOrderSound(
                packet.method_11894(),
                packet.method_11888(),
                packet.method_11891(),
                packet.method_11892(),
                    "server-positioned-packet"
                )
            ) {
                callbackInfo.cancel();
            }
        } catch (Throwable throwable) {
            OrderAutomationState.onSoundSuppressionFailure("server-positioned-packet-mixin", throwable);
        }
    }

    @Inject(method = "method_11125", at = @At("HEAD"), cancellable = true)
    private void donutsmpshop$suppressAutomatedOrderEntitySound(class_2765 packet, CallbackInfo callbackInfo) {
        if (packet == null) {
            return;
        }
        try {
            // This hook reuses the same five-argument check with accessors from class_2765 and its
            // own tag. That keeps suppressions and failures from this path distinguishable from
            // the positioned-packet path.
            if (OrderAutomationState.shouldSuppressHiddenOrderSound(
                packet.method_11882(),
                packet.method_11881(),
                packet.method_11885(),
                packet.method_11880(),
                    "server-entity-packet"
                )
            ) {
                callbackInfo.cancel();
            }
        } catch (Throwable throwable) {
            OrderAutomationState.onSoundSuppressionFailure("server-entity-packet-mixin", throwable);
        }
    }
}
