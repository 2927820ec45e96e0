/*
 * Runs at the start of Pixelmon's resetAI. On the server, an entity that CopperGolem recognises as
 * a golem gets its goals from GolemGoals, and the original reset never runs. Client-side entities
 * and every other Pixelmon entity fall through to the normal reset unchanged.
 */
package com.belralor.coppergolett.mixin;

import com.belralor.coppergolett.feature.golem.CopperGolem;
import com.belralor.coppergolett.feature.golem.GolemGoals;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractInteractionsEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Server-side golems skip Pixelmon's AI reset and keep their own goals installed instead.
@Mixin(value = AbstractInteractionsEntity.class, remap = false)
public abstract class AbstractInteractionsEntityMixin {
    @Inject(method = "resetAI", at = @At("HEAD"), cancellable = true, remap = false)
    private void coppergolett$keepGolemAi(CallbackInfo ci) {
        if ((Object) this instanceof PixelmonEntity pixelmon
                && !pixelmon.level().isClientSide
                && CopperGolem.is(pixelmon)) {
            // This runs before the cancel, so every reset call on a server golem still ends with
            // GolemGoals.ensureInstalled having run.
            GolemGoals.ensureInstalled(pixelmon);
            ci.cancel();
        }
    }
}
