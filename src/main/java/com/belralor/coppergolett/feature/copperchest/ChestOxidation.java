/*
 * Runs the timed ageing of placed Copper Chests: each call to tick subtracts the elapsed ticks
 * from a countdown kept in the block entity's persistent data and, once it runs out, moves every
 * copper half one stage up through setState. A first call on a chest with no stored countdown
 * rolls a fresh one from the configured range. setState is the shared way to change a half's
 * state, and it always drops the countdown, so the next tick starts a new roll. ticksLeft only
 * reads the stored countdown (a pair's from its lower half) and never rolls one.
 */
package com.belralor.coppergolett.feature.copperchest;

import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.feature.oxidation.CopperEffects;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * The timed oxidation cycle of a placed Copper Chest. The two halves of a double chest share one
 * state, so ageing is ticked only from the half with the lower {@link BlockPos} order, which holds
 * the countdown.
 */
public final class ChestOxidation {
    /** Ticks left before the next stage; only present while the chest ages. */
    private static final String COUNTDOWN_KEY = "coppergolett_oxidation";

    private ChestOxidation() {
    }

    /** Steps the ageing cycle of the copper chest at this position. */
    static void tick(ServerLevel level, BlockPos pos, int elapsed) {
        // An unloaded position has no block entity to read, so the call does nothing.
        if (!level.isLoaded(pos)) {
            return;
        }
        GolemConfig.Oxidation cfg = GolemConfig.get().oxidation();
        if (!cfg.chestsOxidize() || !(level.getBlockEntity(pos) instanceof ChestBlockEntity be)
                || !CopperChests.isCopperChest(be)) {
            return;
        }

        // halves holds one entry for a single chest and two for a copper pair; the second entry is
        // taken as the partner.
        List<BlockPos> halves = CopperChests.copperHalves(level, pos);
        int stage = CopperChests.stage(be);
        boolean waxed = CopperChests.waxed(be);
        if (halves.size() == 2) {
            BlockPos other = halves.get(1);
            // Comparing packed positions picks exactly one half per pair to run the countdown, so
            // a pair ages once per call, not twice.
            if (other.asLong() < pos.asLong()) {
                return; // the other half ticks this pair
            }
            if (level.getBlockEntity(other) instanceof ChestBlockEntity o) {
                // Halves normally agree; the minimum heals a pair that ever disagreed.
                stage = Math.min(stage, CopperChests.stage(o));
                waxed |= CopperChests.waxed(o);
            }
        }
        // Stage 3 is the last stage and waxed chests never age, so neither stores or advances a
        // countdown.
        if (waxed || stage >= 3) {
            return;
        }

        CompoundTag pd = be.getPersistentData();
        int left = pd.contains(COUNTDOWN_KEY) ? pd.getInt(COUNTDOWN_KEY)
            : CopperEffects.rollTicks(level.random, cfg.chestTicksMin(), cfg.chestTicksMax());
        // For example, a stored 100 with elapsed 40 leaves 60, which is saved; a later call with
        // elapsed 80 reaches -20 and advances the stage.
        left -= elapsed;
        if (left <= 0) {
            // Both halves move to stage + 1 from the pair minimum, and setState removes the
            // countdown key, so no value is saved on this path.
            for (BlockPos p : halves) {
                if (level.getBlockEntity(p) instanceof ChestBlockEntity h) {
                    setState(level, p, h, stage + 1, false);
                }
            }
            return;
        }
        pd.putInt(COUNTDOWN_KEY, left);
        // Marks the chunk unsaved so that the changed countdown is written to disk.
        level.getChunkAt(pos).setUnsaved(true);
    }

    /**
     * Applies a stage/waxed state to one half: clears the persisted countdown, writes the block
     * entity and refreshes the overlay.
     */
    public static void setState(ServerLevel level, BlockPos pos, ChestBlockEntity be, int stage, boolean waxed) {
        // Clearing the key makes the next tick roll a new interval for the new stage rather than
        // carry over the old one.
        be.getPersistentData().remove(COUNTDOWN_KEY);
        CopperChests.setState(be, stage, waxed);
        ChestOverlays.refreshStage(level, pos);
    }

    /** Ageing ticks until the next stage of this half (or its pair), or {@code -1} if it is not ageing. */
    public static int ticksLeft(BlockEntity be) {
        // Gives -1 under the same conditions in which tick stops early, and also for a chest that
        // has not been ticked yet and so has no stored countdown.
        if (!GolemConfig.get().oxidation().chestsOxidize()
                || CopperChests.waxed(be) || CopperChests.stage(be) >= 3) {
            return -1;
        }
        CompoundTag pd = be.getPersistentData();
        // A copper pair keeps its countdown on the half that tick runs from, the lower one.
        List<BlockPos> halves = CopperChests.copperHalves(be.getLevel(), be.getBlockPos());
        if (halves.size() == 2 && halves.get(1).asLong() < be.getBlockPos().asLong()
                && be.getLevel().getBlockEntity(halves.get(1)) instanceof ChestBlockEntity o) {
            pd = o.getPersistentData();
        }
        return pd.contains(COUNTDOWN_KEY) ? pd.getInt(COUNTDOWN_KEY) : -1;
    }
}
