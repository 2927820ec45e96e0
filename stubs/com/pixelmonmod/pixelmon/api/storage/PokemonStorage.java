// Stand-in for Pixelmon's PokemonStorage: a store of Pokemon owned by a player, with a needs-saving mark.
package com.pixelmonmod.pixelmon.api.storage;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.UUID;

public abstract class PokemonStorage {
    protected final UUID uuid;
    private boolean needsSaving;

    protected PokemonStorage(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public abstract Pokemon[] getAll();

    public void setNeedsSaving() {
        needsSaving = true;
    }

    public boolean needsSaving() {
        return needsSaving;
    }
}
