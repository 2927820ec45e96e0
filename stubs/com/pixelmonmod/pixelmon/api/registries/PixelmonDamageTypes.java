// Stand-in for Pixelmon's PixelmonDamageTypes: the damage type of battle damage.
package com.pixelmonmod.pixelmon.api.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class PixelmonDamageTypes {
    public static final ResourceKey<DamageType> BATTLE_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("pixelmon", "battle_damage"));
}
