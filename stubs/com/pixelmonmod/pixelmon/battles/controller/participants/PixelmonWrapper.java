// Stand-in for Pixelmon's PixelmonWrapper: a Pokemon as it takes part in a battle.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

public class PixelmonWrapper {
    public final BattleParticipant participant;
    private final Pokemon pokemon;

    public PixelmonWrapper(BattleParticipant participant, Pokemon pokemon) {
        this.participant = participant;
        this.pokemon = pokemon;
    }

    public Pokemon getOriginalPokemon() {
        return pokemon;
    }
}
