/*
 * Replaces the lid signal for copper chests on the server. When the viewer count crosses between
 * zero and nonzero, ChestOverlays is told to open or close the overlay lid, and vanilla's own
 * signal is never sent. Client levels and non-copper chests return early and keep vanilla
 * behaviour.
 */
package com.belralor.coppergolett.mixin;

import com.belralor.coppergolett.feature.copperchest.ChestOverlays;
import com.belralor.coppergolett.feature.copperchest.CopperChests;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Copper chests only: vanilla's lid signal is skipped and ChestOverlays drives the overlay
// lid instead. Vanilla chests are untouched.
@Mixin(ChestBlockEntity.class)
public abstract class ChestBlockEntityMixin {
    @Inject(method = "signalOpenCount", at = @At("HEAD"), cancellable = true)
    private void coppergolett$animateOverlayLid(Level level, BlockPos pos, BlockState state,
                                                int oldCount, int newCount, CallbackInfo ci) {
        // Only a server level can drive the overlay, so client-side calls keep the vanilla lid
        // handling.
        if (!(level instanceof ServerLevel world)) return;
        if (!CopperChests.isCopperChest((BlockEntity) (Object) this)) return;

        // Only update the lid when the chest switches between open and closed.
        boolean wasOpen = oldCount > 0;
        boolean nowOpen = newCount > 0;
        // Example: counts going from 1 to 2 leave the lid alone, 1 to 0 closes it, and 0 to 1
        // opens it.
        if (wasOpen != nowOpen) ChestOverlays.setLidOpen(world, pos, nowOpen);
        // The call is cancelled for every copper chest, even without a state change, so vanilla
        // never animates its own lid on them.
        ci.cancel();
    }
}
