// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity: per-block data with components and NeoForge's persistent data (called members only).
package net.minecraft.world.level.block.entity;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entities here hold position, state, level, components and NeoForge persistent data, but
 * they have no NBT save or load methods, unlike Minecraft's.
 */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    @Nullable
    protected Level level;
    protected boolean remove;
    private DataComponentMap components = DataComponentMap.EMPTY;
    @Nullable
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    @Nullable
    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
    }

    /** Marks the block entity's chunk as needing a save. */
    public void setChanged() {
        // Only the chunk is marked here; Minecraft's setChanged also tells neighbours to update
        // comparator output.
        if (level != null) level.getChunkAt(worldPosition).setUnsaved(true);
    }

    /** NeoForge's IBlockEntityExtension.getPersistentData: a compound kept with the block entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public boolean triggerEvent(int id, int param) {
        return false;
    }

    // ---- components ----

    public DataComponentMap components() {
        return components;
    }

    public void setComponents(DataComponentMap components) {
        this.components = components;
    }

    /** Vanilla: the item's component patch is applied; components the block entity takes in itself (such as a container's name) are not kept in components(). */
    public final void applyComponentsFromItemStack(ItemStack stack) {
        // Only the stack's patch is read here; Minecraft reads the prototype merged with the patch
        // and never keeps block_entity_data among the stored components.
        DataComponentMap patch = stack.getComponentsPatch();
        Set<DataComponentType<?>> used = new HashSet<>();
        applyImplicitComponents(new DataComponentInput() {
            @Override
            @Nullable
            public <T> T get(DataComponentType<T> type) {
                used.add(type);
                return patch.get(type);
            }
        });
        DataComponentMap.Builder kept = DataComponentMap.builder();
        for (DataComponentType<?> type : patch.keySet()) {
            if (!used.contains(type)) copy(kept, type, patch);
        }
        components = kept.build();
    }

    private static <T> void copy(DataComponentMap.Builder builder, DataComponentType<T> type, DataComponentMap from) {
        builder.set(type, from.get(type));
    }

    protected void applyImplicitComponents(DataComponentInput input) {
    }

    protected interface DataComponentInput {
        @Nullable
        <T> T get(DataComponentType<T> type);
    }
}
