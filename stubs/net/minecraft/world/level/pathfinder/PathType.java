// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.PathType: how a cell can be walked (only the kinds the stand-in tells apart).
package net.minecraft.world.level.pathfinder;

public enum PathType {
    BLOCKED, OPEN, WALKABLE
}
