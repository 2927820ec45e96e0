/*
 * Injects at the tail of PixelmonSpecies.init, so GolettModelPatches.apply runs only after
 * Pixelmon has finished loading its own species. Each call of init that reaches its end triggers
 * another apply.
 */
package com.belralor.coppergolett.mixin;

import com.belralor.coppergolett.feature.statue.GolettModelPatches;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Applies the Golett model patches once Pixelmon has initialised its species.
@Mixin(value = PixelmonSpecies.class, remap = false)
public abstract class PixelmonSpeciesInitMixin {
    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private static void coppergolett$addPoses(CallbackInfo ci) {
        GolettModelPatches.apply("species init");
    }
}
