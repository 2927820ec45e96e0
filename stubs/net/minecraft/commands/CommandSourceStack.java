// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command (permission, entity, level, position) and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final int permissionLevel;
    @Nullable
    private final Entity entity;
    private final String textName;
    private final boolean printFeedback;
    private final List<Component> feedback;
    private final List<Component> failures;

    private CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 worldPosition, Vec2 rotation,
                               int permissionLevel, @Nullable Entity entity, String textName, boolean printFeedback,
                               List<Component> feedback, List<Component> failures) {
        this.server = server;
        this.level = level;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.permissionLevel = permissionLevel;
        this.entity = entity;
        this.textName = textName;
        this.printFeedback = printFeedback;
        this.feedback = feedback;
        this.failures = failures;
    }

    /** Stand-in: the server console, permission 4 at the overworld's origin; feedback is printed to stdout. */
    public static CommandSourceStack console(MinecraftServer server) {
        return new CommandSourceStack(server, server.overworld(), Vec3.ZERO, Vec2.ZERO, 4, null, "Server", true,
                new ArrayList<>(), new ArrayList<>());
    }

    /** Stand-in (as ServerPlayer.createCommandSourceStack()): the player's own source with the player's permission. */
    public static CommandSourceStack player(ServerPlayer player) {
        int permission = 0;
        while (permission < 4 && player.hasPermissions(permission + 1)) {
            permission++;
        }
        ServerLevel level = (ServerLevel) player.level();
        return new CommandSourceStack(level.getServer(), level, player.position(),
                new Vec2(player.getXRot(), player.getYRot()), permission, player, player.getName().getString(), false,
                new ArrayList<>(), new ArrayList<>());
    }

    /** A copy at another position that shares this source's feedback. */
    public CommandSourceStack withPosition(Vec3 pos) {
        return new CommandSourceStack(server, level, pos, rotation, permissionLevel, entity, textName, printFeedback,
                feedback, failures);
    }

    /** Stand-in: every line sent to this source, successes and failures, in order. */
    public List<Component> getFeedback() {
        return feedback;
    }

    /** Stand-in: the lines sent through sendFailure. */
    public List<Component> getFailures() {
        return failures;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public Vec2 getRotation() {
        return rotation;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    public void sendSuccess(Supplier<Component> supplier, boolean allowLogging) {
        // allowLogging is ignored in this stub, while Minecraft may also relay the message to
        // operators when it is true.
        Component message = supplier.get();
        feedback.add(message);
        if (printFeedback) {
            System.out.println(message.getString());
        }
    }

    public void sendFailure(Component message) {
        // Stored without styling here, while Minecraft shows a failure to the source in red.
        feedback.add(message);
        failures.add(message);
        if (printFeedback) {
            System.out.println(message.getString());
        }
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            names.add(player.getName().getString());
        }
        return names;
    }
}
