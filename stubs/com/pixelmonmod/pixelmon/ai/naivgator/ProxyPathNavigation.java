// Stand-in for Pixelmon's ProxyPathNavigation: a navigation that hands every call to a swappable navigator (ground by default).
package com.pixelmonmod.pixelmon.ai.naivgator;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public class ProxyPathNavigation extends PathNavigation {
    private PathNavigation proxied;

    public ProxyPathNavigation(Mob mob, Level level) {
        super(mob, level);
        this.proxied = new GroundPathNavigation(mob, level);
    }

    public PathNavigation getProxiedNavigator() {
        return proxied;
    }

    /** Swaps the navigator that does the work; the old one is stopped. */
    public void setProxiedNavigator(PathNavigation navigator) {
        proxied.stop();
        this.proxied = navigator;
    }

    @Override
    public void setMaxVisitedNodesMultiplier(float multiplier) {
        proxied.setMaxVisitedNodesMultiplier(multiplier);
    }

    @Override
    public Path createPath(BlockPos pos, int accuracy) {
        return proxied.createPath(pos, accuracy);
    }

    @Override
    public Path createPath(Set<BlockPos> targets, int accuracy) {
        return proxied.createPath(targets, accuracy);
    }

    @Override
    public boolean moveTo(Path path, double speed) {
        return proxied.moveTo(path, speed);
    }

    @Override
    public Path getPath() {
        return proxied.getPath();
    }

    @Override
    public void tick() {
        proxied.tick();
    }

    @Override
    public boolean isDone() {
        return proxied.isDone();
    }

    @Override
    public boolean isInProgress() {
        return proxied.isInProgress();
    }

    @Override
    public boolean isStuck() {
        return proxied.isStuck();
    }

    @Override
    public void stop() {
        proxied.stop();
    }
}
