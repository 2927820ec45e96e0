// Stand-in for Pixelmon's AbstractInteractionsEntity: owns resetAI(), which rebuilds a Pokemon's goals.
package com.pixelmonmod.pixelmon.entities.pixelmon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.level.Level;

public abstract class AbstractInteractionsEntity extends AbstractHoldsItemsEntity {
    protected AbstractInteractionsEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** Drops every goal and installs Pixelmon's default ones (here: looking around). */
    public void resetAI() {
        goalSelector.removeAllGoals(goal -> true);
        targetSelector.removeAllGoals(goal -> true);
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }
}
