// Stand-in for Minecraft's net.minecraft.world.level.Explosion: the blocks an explosion affects, ExplosionEvent.Detonate, and breaking them (called members only).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Collects the non-air blocks in a sphere, posts Detonate with the entities in a cube around the
 * centre, then breaks the listed blocks; unlike Minecraft, nothing here damages or pushes those
 * entities.
 */
public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                     BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    /** Lists the non-air blocks within the radius (no blast resistance here) and posts ExplosionEvent.Detonate. */
    public void explode() {
        int r = Mth.ceil(radius);
        BlockPos centre = BlockPos.containing(x, y, z);
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-r, -r, -r), centre.offset(r, r, r))) {
            if (!level.getBlockState(p).isAir() && Vec3.atCenterOf(p).distanceToSqr(x, y, z) <= radius * radius) {
                toBlow.add(p);
            }
        }
        List<Entity> entities = level.getEntities(source, new AABB(x - r, y - r, z - r, x + r, y + r, z + r), e -> true);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
    }

    /** Breaks the listed blocks with their drops when the explosion destroys blocks. */
    public void finalizeExplosion(boolean spawnParticles) {
        if (!interactsWithBlocks()) return;
        for (BlockPos p : new ArrayList<>(toBlow)) {
            // The fire flag is never read here, whereas Minecraft places fire after the blast when
            // it is set.
            level.destroyBlock(p, true, source);
        }
    }

    public boolean interactsWithBlocks() {
        return blockInteraction == BlockInteraction.DESTROY || blockInteraction == BlockInteraction.DESTROY_WITH_DECAY;
    }

    public BlockInteraction getBlockInteraction() {
        return blockInteraction;
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public float radius() {
        return radius;
    }

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
    }
}
