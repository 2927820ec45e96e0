// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument: player argument (a name, @a, @p or @s).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER = new SimpleCommandExceptionType(
            new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    private static final SimpleCommandExceptionType ERROR_EXPECTED = new SimpleCommandExceptionType(
            new LiteralMessage("Expected a player name or one of @a, @p, @s"));

    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) {
            throw NO_PLAYERS_FOUND.create();
        }
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        // Only a bare name or exactly @a, @p or @s parses here; the game's parser also reads @r,
        // @e, UUIDs and bracketed filters.
        int start = reader.getCursor();
        String target;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            target = "@" + reader.readUnquotedString();
            if (!List.of("@a", "@p", "@s").contains(target)) {
                reader.setCursor(start);
                throw ERROR_EXPECTED.createWithContext(reader);
            }
            // With player(), @a is refused outright here; the game refuses it only when no filter
            // such as limit=1 caps it at one player.
            if (single && target.equals("@a")) {
                reader.setCursor(start);
                throw ERROR_NOT_SINGLE_PLAYER.createWithContext(reader);
            }
        } else {
            target = reader.readUnquotedString();
            if (target.isEmpty()) {
                throw ERROR_EXPECTED.createWithContext(reader);
            }
        }
        return new EntitySelector(target);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> candidates = new ArrayList<>(single ? List.of("@p", "@s") : List.of("@a", "@p", "@s"));
        if (context.getSource() instanceof SharedSuggestionProvider source) {
            candidates.addAll(source.getOnlinePlayerNames());
        }
        return SharedSuggestionProvider.suggest(candidates, builder);
    }
}
