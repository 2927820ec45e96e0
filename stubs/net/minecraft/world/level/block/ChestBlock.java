// Stand-in for Minecraft's net.minecraft.world.level.block.ChestBlock: facing/type states, vanilla's double-chest joining and the joined 54-slot container (called members only).
package net.minecraft.world.level.block;

import net.minecraft.world.item.context.BlockPlaceContext;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Chest states carry only facing and type, without Minecraft's waterlogged property, and opening
 * and menu handling are not modelled; placement, neighbour joining and the combined container
 * follow Minecraft's rules.
 */
public class ChestBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<ChestType> TYPE = BlockStateProperties.CHEST_TYPE;
    private static final VoxelShape SHAPE_NORTH = Shapes.box(1 / 16D, 0, 0, 15 / 16D, 14 / 16D, 15 / 16D);
    private static final VoxelShape SHAPE_SOUTH = Shapes.box(1 / 16D, 0, 1 / 16D, 15 / 16D, 14 / 16D, 1);
    private static final VoxelShape SHAPE_WEST = Shapes.box(0, 0, 1 / 16D, 15 / 16D, 14 / 16D, 15 / 16D);
    private static final VoxelShape SHAPE_EAST = Shapes.box(1 / 16D, 0, 1 / 16D, 1, 14 / 16D, 15 / 16D);
    private static final VoxelShape AABB = Shapes.box(1 / 16D, 0, 1 / 16D, 15 / 16D, 14 / 16D, 15 / 16D);

    public ChestBlock(Properties properties) {
        super(properties);
        registerDefaultState(BlockState.of(this, Map.of(FACING, Direction.NORTH, TYPE, ChestType.SINGLE)));
    }

    /** The side the other half is on: a LEFT half's partner is clockwise of its facing, a RIGHT half's counter-clockwise. */
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }

    protected BlockEntityType<? extends ChestBlockEntity> blockEntityType() {
        return BlockEntityType.CHEST;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityType().create(pos, state);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        if (state.getValue(TYPE) == ChestType.SINGLE) return AABB;
        return switch (getConnectedDirection(state)) {
            case NORTH -> SHAPE_NORTH;
            case SOUTH -> SHAPE_SOUTH;
            case WEST -> SHAPE_WEST;
            default -> SHAPE_EAST;
        };
    }

    /** Vanilla's placement: facing the player; joins a lone chest of the same facing beside it (sneaking: only the clicked one). */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        ChestType type = ChestType.SINGLE;
        Direction facing = context.getHorizontalDirection().getOpposite();
        boolean sneaking = context.isSecondaryUseActive();
        Direction face = context.getClickedFace();
        if (face.getAxis().isHorizontal() && sneaking) {
            Direction partner = candidatePartnerFacing(context, face.getOpposite());
            if (partner != null && partner.getAxis() != face.getAxis()) {
                facing = partner;
                type = partner.getCounterClockWise() == face.getOpposite() ? ChestType.RIGHT : ChestType.LEFT;
            }
        }
        if (type == ChestType.SINGLE && !sneaking) {
            if (facing == candidatePartnerFacing(context, facing.getClockWise())) {
                type = ChestType.LEFT;
            } else if (facing == candidatePartnerFacing(context, facing.getCounterClockWise())) {
                type = ChestType.RIGHT;
            }
        }
        return defaultBlockState().setValue(FACING, facing).setValue(TYPE, type);
    }

    @Nullable
    private Direction candidatePartnerFacing(BlockPlaceContext context, Direction direction) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos().relative(direction));
        return state.is(this) && state.getValue(TYPE) == ChestType.SINGLE ? state.getValue(FACING) : null;
    }

    /** Vanilla's shape update: a lone chest joins a half that points at it, a half whose partner went away turns single. */
    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
                                  BlockPos pos, BlockPos neighborPos) {
        if (neighborState.is(this) && direction.getAxis().isHorizontal()) {
            ChestType neighborType = neighborState.getValue(TYPE);
            if (state.getValue(TYPE) == ChestType.SINGLE && neighborType != ChestType.SINGLE
                    && state.getValue(FACING) == neighborState.getValue(FACING)
                    && getConnectedDirection(neighborState) == direction.getOpposite()) {
                return state.setValue(TYPE, neighborType.getOpposite());
            }
        } else if (state.getValue(TYPE) != ChestType.SINGLE && getConnectedDirection(state) == direction) {
            return state.setValue(TYPE, ChestType.SINGLE);
        }
        return state;
    }

    /** The chest's contents spill when the chest block goes away. */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents leave through popResource as one whole stack per item entity, while Minecraft's
        // container drop splits each stack into smaller random-sized entities with random motion.
        if (!newState.is(this) && level.getBlockEntity(pos) instanceof Container container) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                popResource(level, pos, container.removeItemNoUpdate(i));
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** The chest's container: a double chest's two halves joined (the RIGHT half first, as vanilla), or null. */
    @Nullable
    public static Container getContainer(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean override) {
        // The override flag is ignored, so a chest with a solid block or a sitting cat above still
        // gives its container here; Minecraft returns null for such a chest unless override is
        // true.
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) return null;
        ChestType type = state.getValue(TYPE);
        if (type == ChestType.SINGLE) return chest;
        BlockPos otherPos = pos.relative(getConnectedDirection(state));
        BlockState other = level.getBlockState(otherPos);
        if (!other.is(block) || other.getValue(TYPE) == ChestType.SINGLE || other.getValue(TYPE) == type
                || other.getValue(FACING) != state.getValue(FACING)
                || !(level.getBlockEntity(otherPos) instanceof ChestBlockEntity partner)) {
            return chest;
        }
        return type == ChestType.RIGHT ? new CompoundContainer(chest, partner) : new CompoundContainer(partner, chest);
    }
}
