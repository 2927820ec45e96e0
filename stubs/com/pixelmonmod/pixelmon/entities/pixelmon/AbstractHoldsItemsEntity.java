// Stand-in for Pixelmon's AbstractHoldsItemsEntity: the pathfinding-mob base of Pokemon entities.
package com.pixelmonmod.pixelmon.entities.pixelmon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class AbstractHoldsItemsEntity extends PathfinderMob {
    protected AbstractHoldsItemsEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
