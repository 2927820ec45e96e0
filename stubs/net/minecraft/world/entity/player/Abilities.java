// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities: creative building and build permission of a player.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
    public boolean mayBuild = true;
}
