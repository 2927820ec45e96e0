/*
 * Container helpers for SortGoal. A double chest is one container: canonical gives one key for
 * both of its blocks, halves lists them and containerAt joins them. Sources are copper chests;
 * destinations are the configured blocks that are not copper chests. match and accepts follow
 * the sorting rule: a chest takes an item when it is empty or already holds it, and has room.
 */
package com.belralor.coppergolett.feature.sorting;

import com.belralor.coppergolett.feature.copperchest.ChestOverlays;
import com.belralor.coppergolett.feature.copperchest.CopperChests;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

public final class Containers {

    private Containers() { }

    /** How a container stands to an item: it cannot take it, it is empty, or it holds it already. */
    public enum Match { NO, EMPTY, SAME }

    /** One key for both blocks of a double chest: the lower of the two positions. */
    public static BlockPos canonical(ServerLevel level, BlockPos pos) {
        return halves(level, pos).stream().min(Comparator.comparingLong(BlockPos::asLong)).orElse(pos).immutable();
    }

    /** Both blocks of a double chest, else just {@code pos}. */
    public static List<BlockPos> halves(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            BlockPos other = pos.relative(ChestBlock.getConnectedDirection(state));
            BlockState partner = level.getBlockState(other);
            if (partner.is(state.getBlock()) && partner.getValue(ChestBlock.TYPE) != ChestType.SINGLE
                    && other.relative(ChestBlock.getConnectedDirection(partner)).equals(pos)) {
                return List.of(pos.immutable(), other.immutable());
            }
        }
        return List.of(pos.immutable());
    }

    /** Opens or closes the lid: the overlay lid of a copper chest, vanilla's lid otherwise. */
    public static void setOpen(ServerLevel level, BlockPos pos, boolean open) {
        for (BlockPos half : halves(level, pos)) {
            if (CopperChests.isCopperChest(level.getBlockEntity(half))) {
                ChestOverlays.setLidOpen(level, half, open);
            } else {
                level.blockEvent(half, level.getBlockState(half).getBlock(), 1, open ? 1 : 0);
            }
        }
    }

    /** The container at {@code pos}, the joined one for a double chest, or null. */
    @Nullable
    public static Container containerAt(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChestBlock chest) {
            return ChestBlock.getContainer(chest, state, level, pos, true);
        }
        return level.getBlockEntity(pos) instanceof Container c ? c : null;
    }

    /** The first slot whose stack passes {@code test}, or -1. */
    public static int firstSlot(Container c, Predicate<ItemStack> test) {
        for (int i = 0; i < c.getContainerSize(); i++) {
            if (!c.getItem(i).isEmpty() && test.test(c.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    public static Match match(Container c, ItemStack stack) {
        if (!hasRoom(c, stack)) {
            return Match.NO;
        }
        boolean empty = true;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (s.is(stack.getItem())) {
                return Match.SAME;
            }
            empty &= s.isEmpty();
        }
        return empty ? Match.EMPTY : Match.NO;
    }

    public static boolean accepts(Container c, ItemStack stack) {
        return match(c, stack) != Match.NO;
    }

    /** Whether at least one of {@code stack} fits: an empty slot or a matching stack below its limit. */
    public static boolean hasRoom(Container c, ItemStack stack) {
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (s.isEmpty() || ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < limit(c, s)) {
                return true;
            }
        }
        return false;
    }

    /** Puts as much of {@code stack} as fits (topping up matching stacks first) and returns the rest. */
    public static ItemStack insert(Container c, ItemStack stack) {
        ItemStack rest = stack.copy();
        for (int pass = 0; pass < 2 && !rest.isEmpty(); pass++) {
            for (int i = 0; i < c.getContainerSize() && !rest.isEmpty(); i++) {
                ItemStack s = c.getItem(i);
                if (pass == 0 && !s.isEmpty() && ItemStack.isSameItemSameComponents(s, rest)) {
                    int move = Math.min(rest.getCount(), limit(c, s) - s.getCount());
                    if (move > 0) {
                        s.grow(move);
                        rest.shrink(move);
                    }
                } else if (pass == 1 && s.isEmpty()) {
                    int move = Math.min(rest.getCount(), limit(c, rest));
                    c.setItem(i, rest.copyWithCount(move));
                    rest.shrink(move);
                }
            }
        }
        c.setChanged();
        return rest;
    }

    private static int limit(Container c, ItemStack s) {
        return Math.min(c.getMaxStackSize(), s.getMaxStackSize());
    }

    /** Positions of matching block entities within the box around {@code centre}, loaded chunks only. */
    public static List<BlockPos> scan(ServerLevel level, BlockPos centre, int radius, int height,
                                      Predicate<BlockEntity> test) {
        List<BlockPos> out = new ArrayList<>();
        for (int cx = SectionPos.blockToSectionCoord(centre.getX() - radius);
             cx <= SectionPos.blockToSectionCoord(centre.getX() + radius); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(centre.getZ() - radius);
                 cz <= SectionPos.blockToSectionCoord(centre.getZ() + radius); cz++) {
                if (!level.hasChunk(cx, cz)) {
                    continue;
                }
                for (BlockEntity be : level.getChunk(cx, cz).getBlockEntities().values()) {
                    BlockPos p = be.getBlockPos();
                    if (Math.abs(p.getX() - centre.getX()) <= radius && Math.abs(p.getZ() - centre.getZ()) <= radius
                            && Math.abs(p.getY() - centre.getY()) <= height && test.test(be)) {
                        out.add(p.immutable());
                    }
                }
            }
        }
        return out;
    }

    /** A copper chest; null is not one. */
    public static boolean isSource(@Nullable BlockEntity be) {
        return CopperChests.isCopperChest(be);
    }

    /** A block of {@code blocks} that is not a copper chest. */
    public static boolean isDestination(@Nullable BlockEntity be, Set<Block> blocks) {
        return be != null && blocks.contains(be.getBlockState().getBlock()) && !CopperChests.isCopperChest(be);
    }
}
