/*
 * Cancels sound playback at three entry points of class_1140 whenever
 * OrderAutomationState.shouldSuppressHiddenOrderSound accepts the sound. Each entry point passes
 * its own source tag. Every hook runs at HEAD and catches any Throwable, reporting it through
 * onSoundSuppressionFailure with a matching tag. A failing check therefore lets the original
 * method run instead of breaking playback.
 */
package dev.veltanex.donutsmpshop.mixin;

import dev.veltanex.donutsmpshop.OrderAutomationState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1117;
import net.minecraft.class_1140;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1140.class)
public abstract class AutomatedOrdersLocalSoundMixin {
    @Inject(method = "method_4854", at = @At("HEAD"), cancellable = true)
    private void donutsmpshop$suppressLocalAutomatedOrderSound(
        class_1113 sound,
        CallbackInfoReturnable<class_1140.class_11518> callbackInfo
    ) {
        // Throwable rather than Exception is caught, so linkage errors in the check also fall back
        // to normal playback.
        try {
            if (OrderAutomationState.shouldSuppressHiddenOrderSound(sound, "sound-engine-play")) {
                // Setting a return value cancels the original method and hands field_60956 back to
                // its caller in place of the real result.
                callbackInfo.setReturnValue(class_1140.class_11518.field_60956);
            }
        } catch (Throwable throwable) {
            OrderAutomationState.onSoundSuppressionFailure("sound-engine-play-mixin", throwable);
        }
    }

    @Inject(method = "method_4852", at = @At("HEAD"), cancellable = true)
    private void donutsmpshop$suppressDelayedAutomatedOrderSound(
        class_1113 sound,
        int delayTicks,
        CallbackInfo callbackInfo
    ) {
        try {
            if (OrderAutomationState.shouldSuppressHiddenOrderSound(sound, "sound-engine-delayed")) {
                // Cancelling at HEAD means the body never runs, so delayTicks is never acted on
                // and the sound is not scheduled.
                callbackInfo.cancel();
            }
        } catch (Throwable throwable) {
            OrderAutomationState.onSoundSuppressionFailure("sound-engine-delayed-mixin", throwable);
        }
    }

    @Inject(method = "method_22139", at = @At("HEAD"), cancellable = true)
    private void donutsmpshop$suppressQueuedAutomatedOrderSound(class_1117 sound, CallbackInfo callbackInfo) {
        try {
            if (OrderAutomationState.shouldSuppressHiddenOrderSound(sound, "sound-engine-queued")) {
                callbackInfo.cancel();
            }
        } catch (Throwable throwable) {
            OrderAutomationState.onSoundSuppressionFailure("sound-engine-queued-mixin", throwable);
        }
    }
}
