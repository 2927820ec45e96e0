/*
 * Manages the AI goals of golem entities: clear stops and removes every goal and halts movement,
 * and install rebuilds the set with the sort goal at top priority and, when configured, looking
 * goals below it; ensureInstalled does this only when no sort goal exists, so a running sort goal
 * is not reset.
 */
package com.belralor.coppergolett.feature.golem;

import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.feature.sorting.SortGoal;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;

/**
 * Goal setup for golems: {@link SortGoal} drives movement, with optional look goals.
 */
public final class GolemGoals {

    private GolemGoals() {}

    /** Stops and removes all goals and target goals and halts navigation. */
    public static void clear(PixelmonEntity e) {
        // Copies are iterated so running goals get stop() and can release their state before the
        // selectors are emptied.
        for (var g : new java.util.ArrayList<>(e.goalSelector.getAvailableGoals())) {
            if (g.isRunning()) g.stop();
        }
        for (var g : new java.util.ArrayList<>(e.targetSelector.getAvailableGoals())) {
            if (g.isRunning()) g.stop();
        }
        e.goalSelector.removeAllGoals(goal -> true);
        e.targetSelector.removeAllGoals(goal -> true);
        e.getNavigation().stop();
    }

    /** Installs the golem goals unless a {@link SortGoal} is already present. */
    public static void ensureInstalled(PixelmonEntity e) {
        for (var g : e.goalSelector.getAvailableGoals()) {
            // One SortGoal is taken to mean the full set is installed, so it and its progress are
            // kept.
            if (g.getGoal() instanceof SortGoal) return;
        }
        install(e);
    }

    /** Replaces all goals with the sort goal and, if enabled, the look goals. */
    public static void install(PixelmonEntity e) {
        clear(e);
        // Priority 0 ranks the sort goal ahead of the look goals at 1 and 2.
        e.goalSelector.addGoal(0, new SortGoal(e));
        if (GolemConfig.get().lookAtPlayers()) {
            e.goalSelector.addGoal(1, new LookAtPlayerGoal(e, Player.class, 8F));
            e.goalSelector.addGoal(2, new RandomLookAroundGoal(e));
        }
    }
}
