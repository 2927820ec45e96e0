/*
 * Records, per golem and per dimension, which chests it failed to reach, with an exponential
 * back-off before each one is tried again. Every public and package method first goes through
 * entries(), which resets the list when the golem's dimension changes. The list it returns is the
 * one stored in the golem's memory compound, so edits made through it persist. failed() prunes old
 * marks, bumps a per-chest attempt count, and evicts when full. isSkipped() and reached() only
 * look up one chest, except that isSkipped() drops a mark whose deadline exceeds the current cap.
 */
package com.belralor.coppergolett.feature.sorting;

import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.feature.golem.CopperGolem;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;

/**
 * Per-golem memory of chests the golem failed to reach.
 *
 * <p><b>Storage.</b> A {@code ListTag} of small compounds under {@code "unreach"} in the
 * golem's sort-memory compound ({@link CopperGolem#sortMemory}), reset whenever the
 * golem's dimension changes.
 *
 * <p><b>Expiry.</b> Every mark carries a deadline that <em>doubles</em> with the number of
 * consecutive failed attempts, capped by {@code unreachableRetryMaxTicks}, and a mark whose
 * deadline passed more than {@link #FORGET_AFTER} ticks ago is pruned.
 */
public final class SortMemory {
    /** Entries a golem will remember; when full, the one freed soonest is evicted. */
    private static final int MAX_ENTRIES = 64;
    /** Forget anything whose deadline passed this long ago (60 minutes). */
    private static final long FORGET_AFTER = 72000L;

    private SortMemory() {
    }

    /**
     * Returns the list held inside the memory compound rather than a copy, so the removes and adds
     * done by callers update the golem's stored memory directly.
     */
    private static ListTag entries(PixelmonEntity golem, ServerLevel level) {
        CompoundTag mem = CopperGolem.sortMemory(golem);
        String dim = level.dimension().location().toString();
        if (!dim.equals(mem.getString("dim"))) {
            // Coordinates only mean something within one dimension — a marked overworld
            // chest says nothing about a chest at the same numbers in the Nether.
            mem.putString("dim", dim);
            mem.put("unreach", new ListTag());
        }
        // Creates the list when the compound lacks it, for example after clear() has removed the
        // key.
        if (!mem.contains("unreach", Tag.TAG_LIST)) {
            mem.put("unreach", new ListTag());
        }
        return mem.getList("unreach", Tag.TAG_COMPOUND);
    }

    private static int indexOf(ListTag list, long pos) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getCompound(i).getLong("p") == pos) {
                return i;
            }
        }
        return -1;
    }

    /** True while this chest is marked and its cool-down has not elapsed. */
    static boolean isSkipped(PixelmonEntity golem, ServerLevel level, BlockPos key) {
        ListTag list = entries(golem, level);
        int i = indexOf(list, key.asLong());
        if (i < 0) {
            return false;
        }
        // Entries are compounds with the chest position as a long under "p", the deadline in game
        // ticks under "u", and the attempt count under "n".
        long u = list.getCompound(i).getLong("u");
        long now = level.getGameTime();
        // A deadline beyond the current cap was set under a larger cap, so let it lapse
        // instead of honouring a stale value.
        if (u > now + GolemConfig.get().sorting().unreachableRetryMaxTicks()) {
            // Removing the mark also discards its attempt count, so the next failure at this chest
            // starts back at the base cool-down.
            list.remove(i);
            return false;
        }
        // The chest is skipped only strictly before its deadline; at the deadline tick itself it
        // is tried again.
        return u > now;
    }

    /**
     * Record one more failed attempt at {@code key}, doubling from the configured base
     * and capped at {@code unreachableRetryMaxTicks}. Returns the cool-down in ticks.
     */
    static int failed(PixelmonEntity golem, ServerLevel level, BlockPos key) {
        GolemConfig.Sorting cfg = GolemConfig.get().sorting();
        ListTag list = entries(golem, level);
        long now = level.getGameTime();
        // Pruning runs before the lookup, so an old mark for this very chest may vanish and its
        // count restart from zero.
        prune(list, now);

        int i = indexOf(list, key.asLong());
        // A chest not yet marked gets a new compound whose "n" reads as 0, so its first failure
        // gives n = 1 and the base cool-down.
        CompoundTag e = i >= 0 ? list.getCompound(i) : new CompoundTag();
        // n stops at 30 and the shift stops at 20, and the cast to long comes before the shift.
        // For example, with a base of 100 and a cap of 2400, n = 1, 2, 3, 4, 5 give 100, 200, 400,
        // 800, 1600, and n = 6 gives 3200, which is capped to 2400.
        int n = Math.min(30, e.getInt("n") + 1);
        long ticks = Math.min(cfg.unreachableRetryMaxTicks(), (long) cfg.unreachableRetryTicks() << Math.min(20, n - 1));

        e.putLong("p", key.asLong());
        e.putLong("u", now + ticks);
        e.putInt("n", n);
        // An existing entry was edited in place through the compound taken from the list, so only
        // a new entry needs adding.
        if (i < 0) {
            if (list.size() >= MAX_ENTRIES) {
                // Evict the one freed soonest — it is the cheapest to lose.
                list.remove(soonest(list));
            }
            list.add(e);
        }
        // The returned cool-down is the capped value just stored, not the time left on any earlier
        // deadline.
        return (int) ticks;
    }

    /** Forget the chest outright: it was reached. */
    static void reached(PixelmonEntity golem, ServerLevel level, BlockPos key) {
        ListTag list = entries(golem, level);
        int i = indexOf(list, key.asLong());
        if (i >= 0) {
            // Dropping the entry also resets its back-off, so a later failure starts at the base
            // again.
            list.remove(i);
        }
    }

    /** How many chests this golem currently remembers blocked. */
    public static int size(PixelmonEntity golem, ServerLevel level) {
        return entries(golem, level).size();
    }

    /**
     * Make this golem forget every blocked chest, so every one is retried. Otherwise a
     * mark is forgotten only by the {@value #FORGET_AFTER}-tick backstop or after a
     * dimension change.
     */
    public static void clear(PixelmonEntity golem) {
        // Removes the key rather than emptying the list; entries() recreates an empty list on the
        // next access.
        CopperGolem.sortMemory(golem).remove("unreach");
    }

    /** Drop expired entries. Run only on a failure, not a read. */
    private static void prune(ListTag list, long now) {
        // Walk the highest index down: removing from the tail leaves every index lower
        // than i untouched, so a removal never makes this loop skip an element.
        for (int i = list.size() - 1; i >= 0; i--) {
            // For example, a mark with deadline 1000 survives through tick 73000 and is pruned
            // from tick 73001 on.
            if (list.getCompound(i).getLong("u") + FORGET_AFTER < now) {
                list.remove(i);
            }
        }
    }

    /**
     * Returns the index of the smallest deadline, keeping the lowest index on ties. It is only
     * called with a full list, so index 0 is always a valid starting point.
     */
    private static int soonest(ListTag list) {
        int best = 0;
        for (int i = 1; i < list.size(); i++) {
            if (list.getCompound(i).getLong("u") < list.getCompound(best).getLong("u")) {
                best = i;
            }
        }
        return best;
    }
}
