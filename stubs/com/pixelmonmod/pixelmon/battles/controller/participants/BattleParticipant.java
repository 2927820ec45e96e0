// Stand-in for Pixelmon's BattleParticipant: one side's member in a battle and the Pokemon it controls.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

public abstract class BattleParticipant {
    public final List<PixelmonWrapper> controlledPokemon = new ArrayList<>();

    protected BattleParticipant(Pokemon... pokemon) {
        for (Pokemon p : pokemon) controlledPokemon.add(new PixelmonWrapper(this, p));
    }

    /** The player or Pokemon entity standing for this participant. */
    public abstract LivingEntity getEntity();
}
