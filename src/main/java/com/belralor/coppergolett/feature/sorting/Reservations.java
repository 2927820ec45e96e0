/*
 * Keeps a process-wide table of which golem is currently claiming each chest, so several golems
 * aiming at one chest can take turns. Every claim stores its holder and an absolute game-tick
 * deadline, and is treated as lapsed once that tick is reached. hold() overwrites any earlier
 * claim on the same spot. release() drops a claim only for its holder. clearAll() wipes the table
 * outright.
 */
package com.belralor.coppergolett.feature.sorting;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * The shared "someone is walking to this chest" board, so golems targeting the same chest
 * can take turns. Keyed by (dimension, block pos); every hold expires on the level's tick
 * clock, so a golem that never releases cannot lock a chest forever.
 *
 * In-memory only.
 */
public final class Reservations {
    private Reservations() {
    }

    private record Key(ResourceKey<Level> level, long pos) {
    }

    private record Hold(UUID golem, long until) {
    }

    /**
     * One static map shared by every level; the dimension in each key keeps equal coordinates in
     * different dimensions apart.
     */
    private static final Map<Key, Hold> HOLDS = new HashMap<>();

    /** Is this chest claimed by a golem other than {@code golem}? */
    public static boolean isHeldByOther(ServerLevel level, BlockPos pos, UUID golem) {
        Hold h = HOLDS.get(new Key(level.dimension(), pos.asLong()));
        // The caller's own claim never blocks it. A hold made at game time 1000 for 40 ticks has
        // until 1040, so it blocks at tick 1039 and not at tick 1040.
        return h != null && !h.golem.equals(golem) && h.until > level.getGameTime();
    }

    /** Claim (or re-claim) the chest for the next {@code ticks} ticks. */
    public static void hold(ServerLevel level, BlockPos pos, UUID golem, int ticks) {
        Key k = new Key(level.dimension(), pos.asLong());
        // put replaces any existing hold, even another golem's, and the deadline restarts from
        // now.
        HOLDS.put(k, new Hold(golem, level.getGameTime() + ticks));
        // Sweep expired holds once the map grows large.
        if (HOLDS.size() > 4096) {
            // The sweep only starts beyond 4096 entries, and it removes every lapsed hold across
            // all dimensions, using this level's clock for all of them.
            HOLDS.values().removeIf(h -> h.until < level.getGameTime());
        }
    }

    /** Drop this golem's claim, if it is the holder. */
    public static void release(ServerLevel level, BlockPos pos, UUID golem) {
        Key k = new Key(level.dimension(), pos.asLong());
        Hold h = HOLDS.get(k);
        // A golem whose claim was already overwritten by another golem cannot remove the newer
        // holder's claim.
        if (h != null && h.golem.equals(golem)) {
            HOLDS.remove(k);
        }
    }

    public static void clearAll() {
        HOLDS.clear();
    }
}
