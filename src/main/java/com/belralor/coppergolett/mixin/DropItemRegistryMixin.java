/*
 * Runs at the start of Pixelmon's drop lookup. For a server-side PixelmonEntity that CopperGolem
 * recognises as a golem, the list from GolemDrops.pixelmonDrops becomes the return value, and
 * Pixelmon's own lookup never runs. Every other entity, and any call on a client level, continues
 * into the normal registry.
 */
package com.belralor.coppergolett.mixin;

import com.belralor.coppergolett.feature.golem.CopperGolem;
import com.belralor.coppergolett.feature.golem.GolemDrops;
import com.pixelmonmod.pixelmon.entities.npcs.registry.DropItemRegistry;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractHoldsItemsEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Server-side golems use their own drop list instead of Pixelmon's.
@Mixin(value = DropItemRegistry.class, remap = false)
public abstract class DropItemRegistryMixin {
    @Inject(method = "getDropsForPokemon(Lcom/pixelmonmod/pixelmon/entities/pixelmon/AbstractHoldsItemsEntity;)Ljava/util/List;", at = @At("HEAD"), cancellable = true, remap = false)
    private static void coppergolett$objectDrop(AbstractHoldsItemsEntity pokemon, CallbackInfoReturnable<List<ItemStack>> cir) {
        if (pokemon instanceof PixelmonEntity golemEntity && !golemEntity.level().isClientSide() && CopperGolem.is(golemEntity)) {
            // Setting the return value on a cancellable callback also cancels the rest of the
            // method, so no explicit cancel is needed.
            cir.setReturnValue(GolemDrops.pixelmonDrops(golemEntity));
        }
    }
}
