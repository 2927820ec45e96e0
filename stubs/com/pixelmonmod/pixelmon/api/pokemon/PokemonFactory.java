// Stand-in for Pixelmon's PokemonFactory: new Pokemon of a species, or one read back from NBT.
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class PokemonFactory {
    public static Pokemon create(Species species) {
        return new Pokemon(species);
    }

    /** Reads a Pokemon saved by Pokemon.writeToNBT; throws IllegalArgumentException for an unknown species. */
    public static Pokemon create(CompoundTag nbt, HolderLookup.Provider provider) {
        return new Pokemon(Pokemon.speciesOf(nbt)).readFromNBT(nbt, provider);
    }
}
