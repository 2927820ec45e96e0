// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.WalkNodeEvaluator: a cell is WALKABLE with a solid block below and two free cells.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class WalkNodeEvaluator {
    /** BLOCKED when the cell collides, WALKABLE when the block below collides and the cell and the one above are free, else OPEN. */
    public static PathType getPathTypeStatic(PathfindingContext context, BlockPos.MutableBlockPos pos) {
        BlockPos cell = pos.immutable();
        if (!isFree(context, cell)) return PathType.BLOCKED;
        return !isFree(context, cell.below()) && isFree(context, cell.above()) ? PathType.WALKABLE : PathType.OPEN;
    }

    /** Stand-in helper: whether the cell has no collision shape. */
    public static boolean isFree(PathfindingContext context, BlockPos pos) {
        return context.getBlockState(pos).getCollisionShape(context.level(), pos).isEmpty();
    }
}
