// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the stand-in server with a permission level.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private int permissionLevel;

    /** Stand-in constructor: a player named {@code name} in the level (add it to the level and the player list to make it present). */
    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        this.server = level.getServer();
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Stand-in: the operator permission level (0-4) that hasPermissions checks. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }
}
