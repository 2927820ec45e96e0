// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext: where a block item goes (the clicked block when replaceable, else the cell in front of the clicked face).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        this.relativePos = context.getHitResult().getBlockPos().relative(context.getHitResult().getDirection());
        this.replaceClicked = context.getLevel().getBlockState(context.getHitResult().getBlockPos()).isAir();
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    /** Only air is replaceable here. */
    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(getClickedPos()).isAir();
    }
}
