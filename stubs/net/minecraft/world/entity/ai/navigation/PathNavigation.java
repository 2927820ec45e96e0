// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: creates paths and moves the mob along one at a speed each tick.
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Path path;
    protected double speedModifier;
    protected float maxVisitedNodesMultiplier = 1.0F;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public void setMaxVisitedNodesMultiplier(float multiplier) {
        this.maxVisitedNodesMultiplier = multiplier;
    }

    @Nullable
    public Path createPath(BlockPos pos, int accuracy) {
        return createPath(Set.of(pos), accuracy);
    }

    /** A path to one of the targets (ending within {@code accuracy} blocks of it), or the current one when it still heads there. */
    @Nullable
    public Path createPath(Set<BlockPos> targets, int accuracy) {
        if (targets.isEmpty()) return null;
        if (path != null && !path.isDone() && targets.contains(path.getTarget())) return path;
        return findPath(targets, accuracy);
    }

    /** Stand-in: the search itself; GroundPathNavigation walks the level. */
    @Nullable
    protected Path findPath(Set<BlockPos> targets, int accuracy) {
        return null;
    }

    public boolean moveTo(@Nullable Path path, double speed) {
        if (path == null) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speedModifier = speed;
        return !path.isDone();
    }

    @Nullable
    public Path getPath() {
        return path;
    }

    /** Moves the mob toward the next node at speed x movement speed per tick; a node is passed once the mob stands on it. */
    public void tick() {
        if (isDone()) return;
        Node node = path.getNextNode();
        double tx = node.x + 0.5D, ty = node.y, tz = node.z + 0.5D;
        double dx = tx - mob.getX(), dz = tz - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double step = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (dist <= step) {
            mob.setPos(tx, ty, tz);
            path.advance();
        } else {
            double f = step / dist;
            mob.setPos(mob.getX() + dx * f, mob.getY() + (ty - mob.getY()) * f, mob.getZ() + dz * f);
        }
        if (dist > 1.0E-4D) {
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            mob.setYRot(yaw);
            mob.setYBodyRot(yaw);
        }
        mob.setDeltaMovement(isDone() ? Vec3.ZERO : new Vec3(dx / Math.max(dist, 1.0E-4D) * step, 0.0D, dz / Math.max(dist, 1.0E-4D) * step));
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public boolean isInProgress() {
        return !isDone();
    }

    public boolean isStuck() {
        return false;
    }

    public void stop() {
        path = null;
        mob.setDeltaMovement(Vec3.ZERO);
    }
}
