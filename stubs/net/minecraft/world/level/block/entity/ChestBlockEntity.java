// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity: 27 slots and the opener count that signals the lid (called members only).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BaseContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
    private int openCount;
    private boolean lidOpen;

    protected ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.CHEST, pos, state);
    }

    @Override
    public int getContainerSize() {
        return 27;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatableWithFallback("container.chest", "Chest");
    }

    /** A player opens the chest: the opener count goes up (vanilla's ContainerOpenersCounter). */
    @Override
    public void startOpen(Player player) {
        if (!remove && level != null) {
            int old = openCount++;
            signalOpenCount(level, worldPosition, getBlockState(), old, openCount);
        }
    }

    @Override
    public void stopOpen(Player player) {
        if (!remove && level != null && openCount > 0) {
            int old = openCount--;
            signalOpenCount(level, worldPosition, getBlockState(), old, openCount);
        }
    }

    /** Vanilla sends the lid block event with the new count (a mixin target: keep name and descriptor). */
    protected void signalOpenCount(Level level, BlockPos pos, BlockState state, int eventId, int eventParam) {
        level.blockEvent(pos, state.getBlock(), 1, eventParam);
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == 1) {
            lidOpen = param > 0;
            return true;
        }
        return super.triggerEvent(id, param);
    }

    /** 1 while the lid is open, 0 while shut (no animation on the server). */
    public float getOpenNess(float partialTicks) {
        return lidOpen ? 1.0F : 0.0F;
    }
}
