/*
 * Exposes a setter for BaseContainerBlockEntity's private name field. Any container block entity
 * can be cast to this interface to assign its custom name without going through other setters.
 */
package com.belralor.coppergolett.mixin;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Sets a container's custom name field directly.
@Mixin(BaseContainerBlockEntity.class)
public interface BaseContainerBlockEntityAccessor {
    @Accessor("name")
    void coppergolett$setName(Component name);
}
