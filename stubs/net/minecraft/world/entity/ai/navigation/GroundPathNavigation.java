// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.GroundPathNavigation: breadth-first search over walkable cells within the follow range.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

public class GroundPathNavigation extends PathNavigation {
    private static final int[][] SIDES = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /**
     * Breadth-first from the mob's feet cell over WALKABLE cells (sideways, one up with headroom, one down), no farther
     * than the follow range from the mob and visiting at most 16 x range x multiplier cells. A cell within
     * {@code accuracy} (Manhattan) of a target ends a reaching path; otherwise the path leads to the cell nearest a target.
     */
    @Override
    @Nullable
    protected Path findPath(Set<BlockPos> targets, int accuracy) {
        PathfindingContext ctx = new PathfindingContext(level, mob);
        BlockPos start = new BlockPos(mob.getBlockX(), Mth.floor(mob.getY() + 0.5D), mob.getBlockZ());
        for (int i = 0; i < 4 && WalkNodeEvaluator.isFree(ctx, start.below()); i++) start = start.below();
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        int maxVisited = Math.max(1, (int) (range * 16.0D * maxVisitedNodesMultiplier));
        Map<BlockPos, BlockPos> parents = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        parents.put(start, start);
        queue.add(start);
        BlockPos best = start;
        int bestDistance = Integer.MAX_VALUE;
        BlockPos bestTarget = targets.iterator().next();
        while (!queue.isEmpty()) {
            BlockPos cell = queue.poll();
            for (BlockPos target : targets) {
                int d = Math.abs(cell.getX() - target.getX()) + Math.abs(cell.getY() - target.getY()) + Math.abs(cell.getZ() - target.getZ());
                // Minecraft runs an A* search that weighs cells by path type; this breadth-first
                // search instead takes the first cell within the Manhattan accuracy, so a path has
                // the fewest steps rather than the lowest cost.
                if (d <= accuracy) return build(parents, cell, target, true);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = cell;
                    bestTarget = target;
                }
            }
            if (parents.size() >= maxVisited) continue;
            for (int[] side : SIDES) {
                for (int dy = -1; dy <= 1; dy++) {
                    BlockPos next = cell.offset(side[0], dy, side[1]);
                    if (parents.containsKey(next) || mob.distanceToSqr(next.getX() + 0.5D, next.getY(), next.getZ() + 0.5D) > range * range) continue;
                    if (dy > 0 && !WalkNodeEvaluator.isFree(ctx, cell.above(2))) continue;
                    if (dy < 0 && !WalkNodeEvaluator.isFree(ctx, next.above(2))) continue;
                    // Only WALKABLE cells are entered, while Minecraft's walk evaluator also
                    // crosses other path types whose malus is not negative, such as water, at a
                    // cost.
                    if (WalkNodeEvaluator.getPathTypeStatic(ctx, next.mutable()) != PathType.WALKABLE) continue;
                    parents.put(next, cell);
                    queue.add(next);
                }
            }
        }
        return build(parents, best, bestTarget, false);
    }

    private static Path build(Map<BlockPos, BlockPos> parents, BlockPos end, BlockPos target, boolean reached) {
        List<Node> nodes = new ArrayList<>();
        for (BlockPos at = end; ; at = parents.get(at)) {
            nodes.add(new Node(at.getX(), at.getY(), at.getZ()));
            if (parents.get(at).equals(at)) break;
        }
        Collections.reverse(nodes);
        return new Path(nodes, target, reached);
    }
}
