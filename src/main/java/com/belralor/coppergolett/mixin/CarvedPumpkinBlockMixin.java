/*
 * Two injections into CarvedPumpkinBlock let a copper base take part in golem building. In
 * trySpawnGolem, GolemBuilder gets the placed head first, and vanilla's own pattern checks run
 * only when that build fails. In canSpawnGolem, vanilla's answer is kept unless it is false and
 * the block under the pumpkin position is a copper base.
 */
package com.belralor.coppergolett.mixin;

import com.belralor.coppergolett.feature.golem.GolemBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.CarvedPumpkinBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Hooks the copper body into vanilla's pumpkin-shaped golem builder + dispenser logic.
@Mixin(CarvedPumpkinBlock.class)
public abstract class CarvedPumpkinBlockMixin {
    // A head placed on a copper base builds the Copper Golett instead of a vanilla golem.
    @Inject(method = "trySpawnGolem", at = @At("HEAD"), cancellable = true)
    private void coppergolett$trySpawnCopper(Level level, BlockPos eyePos, CallbackInfo ci) {
        // A true result means GolemBuilder handled the spawn, so returning early stops vanilla
        // from also matching a golem pattern at the same spot.
        if (GolemBuilder.tryBuild(level, eyePos)) ci.cancel();
    }

    // The dispenser asks this before placing a pumpkin - also accept copper base.
    @Inject(method = "canSpawnGolem", at = @At("RETURN"), cancellable = true)
    private void coppergolett$dispenserAlsoAcceptsCopperBase(LevelReader level, BlockPos pumpkinPos,
                                                             CallbackInfoReturnable<Boolean> cir) {
        // Only a false vanilla answer is ever overridden; a true one is left as it was.
        if (!cir.getReturnValueZ() && GolemBuilder.isCopperBase(level, pumpkinPos.below())) {
            cir.setReturnValue(true);
        }
    }
}
