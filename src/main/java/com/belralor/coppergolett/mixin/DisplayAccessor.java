/*
 * Invoker interface exposing Display's setters for the transformation, its interpolation duration
 * and delay, and the position/rotation interpolation duration. A display entity can be cast to
 * this interface to call them from outside its class.
 */
package com.belralor.coppergolett.mixin;

import com.mojang.math.Transformation;

import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.class)
public interface DisplayAccessor {
    @Invoker("setTransformation")
    void coppergolett$setTransformation(Transformation transformation);
    @Invoker("setTransformationInterpolationDuration")
    void coppergolett$setInterpolationDuration(int duration);
    @Invoker("setTransformationInterpolationDelay")
    void coppergolett$setInterpolationDelay(int delay);
    @Invoker("setPosRotInterpolationDuration")
    void coppergolett$setTeleportDuration(int duration);
}
