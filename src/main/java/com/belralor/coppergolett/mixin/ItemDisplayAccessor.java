/*
 * Invoker interface exposing ItemDisplay's setters for the shown item stack and its display
 * context. An item display entity can be cast to this interface to call them directly.
 */
package com.belralor.coppergolett.mixin;

import net.minecraft.world.entity.Display;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.ItemDisplay.class)
public interface ItemDisplayAccessor {
    @Invoker("setItemStack")
    void coppergolett$setItemStack(ItemStack stack);
    @Invoker("setItemTransform")
    void coppergolett$setItemTransform(ItemDisplayContext context);
}
