/*
 * Server-side helpers that play copper feedback at a block position, classify held items as
 * honeycomb or axe-like, spend those items, and roll random durations in ticks. Sounds and level
 * events are sent with a null player, so no nearby client is excluded, the acting player included.
 * The oxidation config is read on each use, so a config change applies immediately.
 */
package com.belralor.coppergolett.feature.oxidation;

import com.belralor.coppergolett.config.GolemConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.LevelEvent;
import net.neoforged.neoforge.common.ItemAbilities;

/**
 * Effects and item helpers shared by the scrape and wax interactions, mirroring
 * the vanilla copper-block versions.
 */
public final class CopperEffects {
    /**
     * Static helpers only; never instantiated.
     */
    private CopperEffects() {
    }

    /** The number of oxidation stages (copper → oxidized). */
    public static final int STAGES = 4;

    /** The oxidation stage names, freshest first. */
    public static final String[] STAGE_NAMES = {"copper", "exposed", "weathered", "oxidized"};

    /** Wax-on level event (3003) at the position. */
    public static void waxOn(ServerLevel level, BlockPos pos) {
        // Data value 0; wax-on plays only the level event, with no extra sound here.
        level.levelEvent(null, LevelEvent.PARTICLES_AND_SOUND_WAX_ON, pos, 0);
    }

    /** Wax-off sound plus the wax-off level event (3004). */
    public static void waxOff(ServerLevel level, BlockPos pos) {
        // Null player in playSound means every nearby player hears it, the one acting included.
        level.playSound(null, pos, SoundEvents.AXE_WAX_OFF, SoundSource.BLOCKS, 1f, 1f);
        level.levelEvent(null, LevelEvent.PARTICLES_WAX_OFF, pos, 0);
    }

    /** Scrape sound plus the scrape level event (3005). */
    public static void scrape(ServerLevel level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.AXE_SCRAPE, SoundSource.BLOCKS, 1f, 1f);
        level.levelEvent(null, LevelEvent.PARTICLES_SCRAPE, pos, 0);
    }

    /** Spark level event (3002) at the position. */
    public static void sparks(ServerLevel level, BlockPos pos) {
        level.levelEvent(null, LevelEvent.PARTICLES_ELECTRIC_SPARK, pos, -1);
    }

    /** The vanilla waxing item. */
    public static boolean isHoneycomb(ItemStack stack) {
        // Only the vanilla honeycomb item matches.
        return stack.is(Items.HONEYCOMB);
    }

    /** An item that can perform the NeoForge {@code AXE_SCRAPE} or {@code AXE_WAX_OFF} action. */
    public static boolean isAxe(ItemStack stack) {
        // Either ability qualifies, so a tool that can only wax off still counts as an axe.
        return stack.canPerformAction(ItemAbilities.AXE_SCRAPE)
                || stack.canPerformAction(ItemAbilities.AXE_WAX_OFF);
    }

    /** Consume one honeycomb and swing the hand. */
    public static void useHoneycomb(Player player, InteractionHand hand, ItemStack stack) {
        // Spends exactly one item from the given stack.
        stack.consume(1, player);
        player.swing(hand, true);
    }

    /** Damage the axe by one (when configured) and swing the hand. */
    public static void useAxe(Player player, InteractionHand hand, ItemStack stack) {
        // Checked on every use, so toggling the option in config applies without a restart.
        if (GolemConfig.get().oxidation().axeTakesDamage()) {
            // getSlotForHand maps the hand to its equipment slot so the break is attributed to the
            // right slot.
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        }
        player.swing(hand, true);
    }

    /** A uniformly random duration in {@code [min, max]} ticks ({@code min} if {@code max <= min}). */
    public static int rollTicks(RandomSource random, int min, int max) {
        // Example: min 20, max 40 gives nextInt(21), a value 0..20, so the result lies in 20..40
        // inclusive; max 10 with min 20 returns 20.
        return min + (max > min ? random.nextInt(max - min + 1) : 0);
    }
}
