// Stand-in for Pixelmon's PixelmonDataComponents: the item component naming the Pokemon a sprite item shows.
package com.pixelmonmod.pixelmon.init.registry;

import com.pixelmonmod.pixelmon.api.pokemon.PokemonBase;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.Gender;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;

public class PixelmonDataComponents {
    /**
     * Persistence here is a pair of CompoundTag functions, while Minecraft's DataComponentType
     * builder takes a Codec for persistent components.
     */
    public static final DataComponentType<PokemonBase> POKEMON_BASE = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            "pixelmon:pokemon_base", DataComponentType.<PokemonBase>builder().persistent(base -> {
                CompoundTag tag = new CompoundTag();
                tag.putString("species", base.species());
                tag.putString("form", base.form());
                tag.putString("gender", base.gender().name());
                tag.putString("palette", base.palette());
                return tag;
            }, t -> {
                CompoundTag tag = (CompoundTag) t;
                return new PokemonBase(tag.getString("species"), tag.getString("form"),
                        Gender.valueOf(tag.getString("gender")), tag.getString("palette"));
            }).build());
}
