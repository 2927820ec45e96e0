// Stand-in for Minecraft's net.minecraft.world.level.block.TrappedChestBlock: a chest with its own block-entity type.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

public class TrappedChestBlock extends ChestBlock {
    public TrappedChestBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected BlockEntityType<? extends ChestBlockEntity> blockEntityType() {
        return BlockEntityType.TRAPPED_CHEST;
    }
}
