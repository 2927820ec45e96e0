/*
 * Accessor interface that writes Stats' private name, genderProperties and pokedexData fields and
 * calls its setParentSpecies method. Together they let code outside Pixelmon's own loading fill in
 * or relink a Stats object.
 */
package com.belralor.coppergolett.mixin;

import com.google.common.collect.ImmutableList;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.GenderProperties;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = Stats.class, remap = false)
public interface StatsAccessor {
    @Accessor(value = "name", remap = false)
    void coppergolett$setName(String name);

    @Accessor(value = "genderProperties", remap = false)
    void coppergolett$setGenderProperties(ImmutableList<GenderProperties> genderProperties);

    /**
     * Declared as List<?>, so a list of any element type compiles here; nothing checks it against
     * the field's real element type.
     */
    @Accessor(value = "pokedexData", remap = false)
    void coppergolett$setPokedexData(List<?> pokedexData);

    @Invoker(value = "setParentSpecies", remap = false)
    void coppergolett$setParentSpecies(Species parentSpecies);
}
