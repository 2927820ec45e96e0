// Stand-in for Minecraft's net.minecraft.world.level.block.CarvedPumpkinBlock: placing one tries to build a golem (vanilla golems are not modelled; the base check is simplified).
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class CarvedPumpkinBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public CarvedPumpkinBlock(Properties properties) {
        super(properties);
        registerDefaultState(BlockState.of(this, Map.of(FACING, Direction.NORTH)));
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(state.getBlock())) {
            trySpawnGolem(level, pos);
        }
    }

    /** What a dispenser asks before placing a pumpkin: is there a snow or iron golem body under this spot. */
    public boolean canSpawnGolem(LevelReader level, BlockPos pos) {
        return isBody(level, pos, Blocks.SNOW_BLOCK) || isBody(level, pos, Blocks.IRON_BLOCK);
    }

    private static boolean isBody(LevelReader level, BlockPos pos, Block block) {
        return level.getBlockState(pos.below()).is(block) && level.getBlockState(pos.below(2)).is(block);
    }

    /** Vanilla matches the snow and iron golem patterns here; the stand-in world has no vanilla golems to spawn. */
    private void trySpawnGolem(Level level, BlockPos pos) {
    }
}
