// Stand-in for Pixelmon's PokeBallEntity: a thrown ball, only as an entity with a position here.
package com.pixelmonmod.pixelmon.entities.pokeballs;

import com.pixelmonmod.pixelmon.init.registry.EntityRegistration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PokeBallEntity extends Entity {
    public PokeBallEntity(EntityType<? extends PokeBallEntity> type, Level level) {
        super(type, level);
    }

    public PokeBallEntity(Level level) {
        this(EntityRegistration.POKEBALL, level);
    }
}
