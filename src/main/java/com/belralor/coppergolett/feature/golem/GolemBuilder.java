/*
 * Turns a carved pumpkin sitting on a copper block into a copper golem: the copper block's type
 * gives the golem's stage and wax, the base becomes a chest marked as a fresh copper chest, and
 * the golem spawns on it with that chest as home. isCopperBase applies the same tables and wax
 * rule as tryBuild. tryBuild runs every check before changing any block, so a refused build leaves
 * the world as it was.
 */
package com.belralor.coppergolett.feature.golem;

import com.belralor.coppergolett.CopperGolett;
import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.feature.copperchest.ChestOverlays;
import com.belralor.coppergolett.feature.copperchest.CopperChests;
import com.belralor.coppergolett.feature.protection.ContainerAccessProvider;
import com.belralor.coppergolett.util.Msg;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds a copper golem from a carved pumpkin placed on a copper block: the pumpkin is removed, the
 * copper block becomes the golem's chest, and the golem spawns on top of it.
 */
public final class GolemBuilder {

    private GolemBuilder() {}

    /** Copper block → oxidation stage. */
    private static final Map<Block, Integer> STAGE = Map.of(
            Blocks.COPPER_BLOCK, 0, Blocks.EXPOSED_COPPER, 1,
            Blocks.WEATHERED_COPPER, 2, Blocks.OXIDIZED_COPPER, 3,
            Blocks.WAXED_COPPER_BLOCK, 0, Blocks.WAXED_EXPOSED_COPPER, 1,
            Blocks.WAXED_WEATHERED_COPPER, 2, Blocks.WAXED_OXIDIZED_COPPER, 3);

    /**
     * Marks the variants whose golem starts waxed and which config can refuse.
     */
    private static final Set<Block> WAXED = Set.of(
            Blocks.WAXED_COPPER_BLOCK, Blocks.WAXED_EXPOSED_COPPER, Blocks.WAXED_WEATHERED_COPPER, Blocks.WAXED_OXIDIZED_COPPER);

    /** Whether the block may serve as a golem's base — a copper block, provided waxed copper is
     *  accepted when the block is a waxed one. */
    public static boolean isCopperBase(LevelReader level, BlockPos pos) {
        Block block = level.getBlockState(pos).getBlock();
        // For example, weathered copper always qualifies, while waxed weathered copper qualifies
        // only when waxed copper is accepted.
        return STAGE.containsKey(block) && (!WAXED.contains(block) || GolemConfig.get().acceptWaxedCopper());
    }

    /**
     * If {@code pumpkinPos} holds a carved pumpkin sitting on a copper block, consumes both and
     * spawns a copper golem. Returns whether the build happened.
     */
    public static boolean tryBuild(Level level, BlockPos pumpkinPos) {
        // On the client nothing happens; only the server builds.
        if (!(level instanceof ServerLevel serverLevel)) return false;

        BlockState pumpkin = level.getBlockState(pumpkinPos);
        if (!(pumpkin.getBlock() instanceof CarvedPumpkinBlock)) return false;

        BlockPos base = pumpkinPos.below();
        BlockState copper = level.getBlockState(base);
        Integer stage = STAGE.get(copper.getBlock());
        // Any block outside the stage map ends the attempt here.
        if (stage == null) return false;
        boolean waxed = WAXED.contains(copper.getBlock());
        if (waxed && !GolemConfig.get().acceptWaxedCopper()) return false;
        // Checked before any block changes, so a missing species leaves both the pumpkin and the
        // copper in place.
        if (PixelmonSpecies.GOLETT.getValueUnsafe() == null) {
            CopperGolett.LOGGER.error("[{}] Golett species not loaded; leaving the pumpkin/copper build alone.", CopperGolett.MOD_ID);
            return false;
        }

        // Read now because the pumpkin block is removed before the golem spawns.
        Direction facing = pumpkin.getValue(CarvedPumpkinBlock.FACING);

        // A build places a chest: honour a protection denial for the nearest player.
        Player builder = level.getNearestPlayer(pumpkinPos.getX() + 0.5, pumpkinPos.getY() + 0.5, pumpkinPos.getZ() + 0.5, 8.0D, false);
        if (builder != null) {
            String denied = ContainerAccessProvider.get()
                    .deny(serverLevel, base, builder.getUUID(), null);
            if (denied != null) {
                builder.displayClientMessage(Msg.tr(
                        "coppergolett.build.denied", "You can't build a Copper Golem here: %s", denied).withStyle(ChatFormatting.RED), true);
                return false;
            }
        }

        // Consume the two blocks (no drops) and replace the base with the golem's chest.
        level.setBlock(pumpkinPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pumpkinPos, Block.getId(pumpkin));
        level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, base, Block.getId(copper));
        // The chest faces the same way as the pumpkin.
        level.setBlock(base, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing), Block.UPDATE_ALL);
        if (level.getBlockEntity(base) instanceof ChestBlockEntity chest) {
            // The stage and wax are passed on, so the chest matches the copper it replaced.
            CopperChests.markFreshChest(chest, stage, waxed);
            ChestOverlays.queueValidate(serverLevel, base);
        }

        // Spawn the golem on top of the chest, facing the pumpkin's direction, with the chest as home.
        PixelmonEntity golem = CopperGolem.spawn(
                serverLevel, pumpkinPos.getX() + 0.5, base.getY() + 0.875D, pumpkinPos.getZ() + 0.5,
                facing.toYRot(), stage, waxed, builder == null ? null : builder.getUUID(), base);

        // The sound plays whether or not the golem spawned.
        level.playSound(null, pumpkinPos, SoundEvents.COPPER_PLACE, SoundSource.BLOCKS, 1.0F, 1.0F);
        if (golem == null) {
            CopperGolett.LOGGER.warn("[{}] Copper chest built at {} but the golem failed to spawn.", CopperGolett.MOD_ID, base);
        }
        // Returns true even when the spawn failed, because the blocks have already been consumed
        // and the chest placed.
        return true;
    }
}
