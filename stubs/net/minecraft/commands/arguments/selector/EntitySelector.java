// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector: a player name, @a, @p or @s, resolved against the server's players.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    /** A player name, or a selector such as "@a". */
    private final String target;

    public EntitySelector(String target) {
        this.target = target;
    }

    /**
     * No permission check is made in this stub; the game's lookup throws when a source below
     * permission level 2 uses an @ selector.
     */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        switch (target) {
            case "@a":
                return new ArrayList<>(online);
            case "@s":
                return source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
            case "@p":
                return online.stream().filter(p -> p.level() == source.getLevel())
                        .min(Comparator.comparingDouble(p -> p.distanceToSqr(source.getPosition())))
                        .map(List::of).orElse(List.of());
            default:
                ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(target);
                return player == null ? List.of() : List.of(player);
        }
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) {
            throw NO_PLAYERS_FOUND.create();
        }
        return players.get(0);
    }
}
