// Stand-in for Pixelmon's WildPixelmonParticipant: a wild Pokemon entity fighting on its own.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.world.entity.LivingEntity;

public class WildPixelmonParticipant extends BattleParticipant {
    private final PixelmonEntity entity;

    public WildPixelmonParticipant(PixelmonEntity entity) {
        super(entity.getPokemon());
        this.entity = entity;
    }

    @Override
    public LivingEntity getEntity() {
        return entity;
    }
}
