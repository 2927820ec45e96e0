// Stand-in for Pixelmon's PlayerPartyStorage: a player's six party slots.
package com.pixelmonmod.pixelmon.api.storage;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.UUID;

public class PlayerPartyStorage extends PokemonStorage {
    private final Pokemon[] party = new Pokemon[6];

    public PlayerPartyStorage(UUID uuid) {
        super(uuid);
    }

    @Override
    public Pokemon[] getAll() {
        return party.clone();
    }

    public Pokemon get(int slot) {
        return party[slot];
    }

    /** Puts the Pokemon into the first free slot, making this player its owner; false when the party is full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < party.length; i++) {
            if (party[i] == null) {
                party[i] = pokemon;
                pokemon.setStorage(this, uuid);
                setNeedsSaving();
                return true;
            }
        }
        return false;
    }
}
