// Stand-in for Pixelmon's PlayerParticipant: a player sending out party Pokemon.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public class PlayerParticipant extends BattleParticipant {
    public final ServerPlayer player;

    public PlayerParticipant(ServerPlayer player, Pokemon... pokemon) {
        super(pokemon);
        this.player = player;
    }

    @Override
    public LivingEntity getEntity() {
        return player;
    }
}
