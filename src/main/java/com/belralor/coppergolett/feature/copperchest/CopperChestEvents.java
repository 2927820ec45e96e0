/*
 * Hooks the Copper Chest feature into NeoForge game events. Placement, breaking, drops and
 * explosions all end by queueing the position with ChestOverlays for validation, and explosions
 * and drops also swap plain chest items for copper ones that keep the chest's state. Right clicks,
 * lightning and the package-level helpers syncPair and enforceSingle change chest state only
 * through ChestOxidation.setState, so every change clears the ageing countdown and refreshes the
 * overlay. Chunk loads, overlay entities joining or leaving, server ticks and server shutdown keep
 * the overlay index in step. register must run once for any of this to take effect.
 */
package com.belralor.coppergolett.feature.copperchest;

import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.feature.oxidation.CopperEffects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Every game-event hook of the Copper Chest feature, in one place: placement and break validation,
 * drops, explosions, lightning, axe/honeycomb interaction, and the overlay lifecycle.
 */
public final class CopperChestEvents {
    private CopperChestEvents() {
    }

    /** Registers every copper-chest hook on the NeoForge game bus. */
    public static void register() {
        // The placement, break, right-click and explosion hooks run at LOWEST, after other
        // listeners, so the isCanceled checks see any cancellation made earlier. Drops run at LOW.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, CopperChestEvents::onPlace);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, CopperChestEvents::onBreak);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, CopperChestEvents::onDrops);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, CopperChestEvents::onDetonate);
        NeoForge.EVENT_BUS.addListener(CopperChestEvents::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, CopperChestEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(CopperChestEvents::onEntityJoin);
        NeoForge.EVENT_BUS.addListener(CopperChestEvents::onEntityLeave);
        NeoForge.EVENT_BUS.addListener(CopperChestEvents::onServerTick);
        NeoForge.EVENT_BUS.addListener(CopperChestEvents::onServerStopped);
    }

    /** A chest was placed: queue the position for validation. */
    private static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Any vanilla chest block is queued, because the block placed here may be a copper chest
        // whose state is not known yet.
        if (event.getPlacedBlock().is(Blocks.CHEST)) {
            ChestOverlays.queueValidate(level, event.getPos());
        }
    }

    /** A copper chest is being broken: queue the position for validation. */
    private static void onBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // The block entity is still present here, before removal, which is why the copper check
        // can run at this point.
        if (CopperChests.isCopperChest(level.getBlockEntity(event.getPos()))) {
            ChestOverlays.queueValidate(level, event.getPos());
        }
    }

    /**
     * A broken copper chest rewrites any plain {@code minecraft:chest} drop into a copper chest item
     * carrying its own stage/waxed state.
     */
    private static void onDrops(BlockDropsEvent event) {
        BlockEntity be = event.getBlockEntity();
        if (!CopperChests.isCopperChest(be)) {
            return;
        }
        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            // Only plain chest items are replaced, keeping the original count, so an item that is
            // already a copper chest is not rewritten.
            if (stack.is(Items.CHEST) && !CopperChests.isCopperChestItem(stack)) {
                drop.setItem(CopperChests.dropFor(be, stack.getCount()));
            }
        }
        ChestOverlays.queueValidate(event.getLevel(), event.getPos());
    }

    /**
     * For block-destroying explosions, takes copper chests out of the affected list and breaks them
     * by hand, dropping their own copper chest item instead of a plain chest.
     */
    private static void onDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Explosion.BlockInteraction interaction = event.getExplosion().getBlockInteraction();
        // Explosions that keep blocks or only trigger them are left alone, because no chest is
        // destroyed.
        if (interaction != Explosion.BlockInteraction.DESTROY
                && interaction != Explosion.BlockInteraction.DESTROY_WITH_DECAY) {
            return;
        }
        List<BlockPos> ours = new ArrayList<>();
        for (Iterator<BlockPos> it = event.getAffectedBlocks().iterator(); it.hasNext(); ) {
            BlockPos pos = it.next();
            if (CopperChests.isCopperChest(level.getBlockEntity(pos))) {
                // A copy is stored because the affected list may hold mutable positions.
                ours.add(pos.immutable());
                it.remove(); // vanilla must not also drop a generic chest
            }
        }
        for (BlockPos pos : ours) {
            BlockEntity be = level.getBlockEntity(pos);
            // A position with no block entity left by this time is skipped and produces no drop.
            if (be == null) {
                continue;
            }
            // The drop is built before removeBlock, while the block entity still holds the stage
            // and waxed state it copies.
            ItemStack drop = CopperChests.dropFor(be, 1);
            ChestOverlays.removeOverlaysAt(level, pos); // before the block goes
            // The block is removed without a vanilla drop, and the copper item is popped in its
            // place.
            level.removeBlock(pos, false);
            Block.popResource(level, pos, drop);
            ChestOverlays.queueValidate(level, pos);
        }
    }

    /** Queues a freshly loaded chunk for an overlay check. */
    private static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) {
            ChestOverlays.queueChunkCheck(level.dimension(), event.getChunk().getPos());
        }
    }

    /**
     * A lightning bolt deoxidizes nearby chests; an overlay {@code ItemDisplay} joining a server
     * level is registered with the overlay index.
     */
    private static void onEntityJoin(EntityJoinLevelEvent event) {
        // A lightning bolt is handled and the method returns, so it is never checked as an
        // overlay.
        if (event.getEntity() instanceof LightningBolt bolt && event.getLevel() instanceof ServerLevel level) {
            onLightning(level, bolt);
            return;
        }
        if (!event.getLevel().isClientSide() && ChestOverlays.isOverlay(event.getEntity())) {
            // The cast depends on isOverlay having accepted this entity.
            ChestOverlays.onOverlayJoined((Display.ItemDisplay) event.getEntity(), event.getLevel().dimension());
        }
    }

    /** Keeps the overlay index in step with overlay entities that left. */
    private static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().isClientSide() && ChestOverlays.isOverlay(event.getEntity())) {
            ChestOverlays.onOverlayLeft((Display.ItemDisplay) event.getEntity());
        }
    }

    /**
     * A honeycomb waxes a copper chest (both halves); an axe strips the wax, or scrapes one stage off
     * an unwaxed chest. On success the event is cancelled; any other item is passed through so the
     * chest opens.
     */
    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // When another mod has denied block use, this event is left alone so that it does not
        // override that decision.
        if (event.isCanceled() || event.getUseBlock() == TriState.FALSE) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getPos();
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity be) || !CopperChests.isCopperChest(be)) {
            return;
        }
        ItemStack stack = event.getItemStack();
        Player player = event.getEntity();
        int stage = CopperChests.stage(be);

        List<BlockPos> halves = CopperChests.copperHalves(level, pos);
        boolean anyWaxed = false;
        boolean allWaxed = true;
        for (BlockPos p : halves) {
            // A position with no chest block entity counts as unwaxed, which also makes allWaxed
            // false.
            boolean w = level.getBlockEntity(p) instanceof ChestBlockEntity h && CopperChests.waxed(h);
            anyWaxed |= w;
            allWaxed &= w;
        }
        // The pair counts as waxed if either half is, so an axe strips wax from a pair that is
        // only partly waxed rather than scraping it.
        boolean waxed = anyWaxed;

        if (CopperEffects.isHoneycomb(stack)) {
            // Honeycomb applies only when at least one half is unwaxed; every half is then set to
            // waxed at its own stage.
            if (allWaxed) {
                return;
            }
            for (BlockPos p : halves) {
                if (level.getBlockEntity(p) instanceof ChestBlockEntity h) {
                    ChestOxidation.setState(level, p, h, CopperChests.stage(h), true);
                }
                CopperEffects.waxOn(level, p);
            }
            CopperEffects.useHoneycomb(player, event.getHand(), stack);
        } else if (CopperEffects.isAxe(stack)) {
            if (waxed) {
                for (BlockPos p : halves) {
                    if (level.getBlockEntity(p) instanceof ChestBlockEntity h) {
                        ChestOxidation.setState(level, p, h, CopperChests.stage(h), false);
                    }
                    CopperEffects.waxOff(level, p);
                }
            } else if (stage > 0) {
                // Both halves are set from the clicked half's stage; for example, a click on a
                // half at stage 2 leaves both halves at stage 1.
                for (BlockPos p : halves) {
                    if (level.getBlockEntity(p) instanceof ChestBlockEntity h) {
                        ChestOxidation.setState(level, p, h, stage - 1, false);
                    }
                    CopperEffects.scrape(level, p);
                }
            } else {
                // An unwaxed chest at stage 0 has nothing to scrape, so the click passes through
                // and the chest opens.
                return;
            }
            CopperEffects.useAxe(player, event.getHand(), stack);
        } else {
            return;
        }
        // Cancelling with SUCCESS stops the chest from opening and marks the click as handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /** Strikes nearby unwaxed copper chests back to the Unaffected stage. */
    private static void onLightning(ServerLevel level, LightningBolt bolt) {
        GolemConfig.Oxidation cfg = GolemConfig.get().oxidation();
        if (!cfg.lightningDeoxidizes()) {
            return;
        }
        int r = cfg.lightningChestRadius();
        BlockPos centre = bolt.blockPosition();
        List<BlockPos> hits = new ArrayList<>();
        // The box reaches one block further down than up; for example r = 3 spans y from -4 to +3,
        // so 7 × 8 × 7 = 392 positions are checked.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-r, -r - 1, -r), centre.offset(r, r, r))) {
            if (!level.isLoaded(p)) {
                continue;
            }
            if (level.getBlockEntity(p) instanceof ChestBlockEntity be && CopperChests.isCopperChest(be)
                    && !CopperChests.waxed(be) && CopperChests.stage(be) > 0) {
                // betweenClosed reuses one mutable position, so it is copied before being used.
                for (BlockPos h : CopperChests.copperHalves(level, p.immutable())) {
                    // The contains check stops a pair from being added twice when the box covers
                    // both halves. A partner is added when it is unwaxed, even if it is at stage
                    // 0.
                    if (!hits.contains(h) && level.getBlockEntity(h) instanceof ChestBlockEntity hb
                            && !CopperChests.waxed(hb)) {
                        hits.add(h);
                    }
                }
            }
        }
        for (BlockPos p : hits) {
            if (level.getBlockEntity(p) instanceof ChestBlockEntity be) {
                // Resetting to 0 goes through setState, so any running ageing countdown is cleared
                // too.
                ChestOxidation.setState(level, p, be, 0, false);
                CopperEffects.sparks(level, p);
            }
        }
    }

    /** Drives the overlay tick. */
    private static void onServerTick(ServerTickEvent.Post event) {
        ChestOverlays.tick(event.getServer());
    }

    /** Clears all overlay state when the server stops. */
    private static void onServerStopped(ServerStoppedEvent event) {
        ChestOverlays.clearAll();
    }

    /** Converges both halves of a pair to the lower stage, waxed if either half is waxed. */
    static void syncPair(ServerLevel level, BlockPos a, BlockPos b) {
        if (!(level.getBlockEntity(a) instanceof ChestBlockEntity ca)
                || !(level.getBlockEntity(b) instanceof ChestBlockEntity cb)) {
            return;
        }
        // For example, stages 2 and 1 with only the first half waxed become stage 1, waxed, on
        // both halves.
        int stage = Math.min(CopperChests.stage(ca), CopperChests.stage(cb));
        boolean waxed = CopperChests.waxed(ca) || CopperChests.waxed(cb);
        // Each half is written only if it differs from the merged state, so a pair that already
        // agrees keeps its countdown.
        if (CopperChests.stage(ca) != stage || CopperChests.waxed(ca) != waxed) {
            ChestOxidation.setState(level, a, ca, stage, waxed);
        }
        if (CopperChests.stage(cb) != stage || CopperChests.waxed(cb) != waxed) {
            ChestOxidation.setState(level, b, cb, stage, waxed);
        }
    }

    /**
     * Splits a double chest with a copper half into two single chests. Two copper halves stay paired
     * when the config allows copper double chests; their states are synced instead.
     */
    static void enforceSingle(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Single chests and non-chest blocks need no work, and reading TYPE is only done on a
        // chest state.
        if (!state.is(Blocks.CHEST) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) {
            return;
        }
        BlockPos partner = pos.relative(ChestBlock.getConnectedDirection(state));
        // If the partner's chunk is not loaded it cannot be read, so the pair is left as it is.
        if (!level.isLoaded(partner)) {
            return;
        }
        boolean here = CopperChests.isCopperChest(level.getBlockEntity(pos));
        boolean there = CopperChests.isCopperChest(level.getBlockEntity(partner));
        if (!here && !there) {
            return;
        }
        // Only a pair with both halves copper may stay joined, and only when the config allows
        // copper double chests.
        if (here && there && GolemConfig.get().copperDoubleChests()) {
            syncPair(level, pos, partner); // two copper halves brought together: converge, keep
            return;
        }

        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(pos, state.setValue(ChestBlock.TYPE, ChestType.SINGLE), Block.UPDATE_ALL);
        BlockState other = level.getBlockState(partner);
        // The partner is read again after the first write and reset only if it is still marked as
        // part of a double chest.
        if (other.is(Blocks.CHEST) && other.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            level.setBlock(partner, other.setValue(ChestBlock.TYPE, ChestType.SINGLE), Block.UPDATE_ALL);
        }
        // The partner is queued so that its overlay is checked again as a single chest.
        ChestOverlays.queueValidate(level, partner);
    }
}
