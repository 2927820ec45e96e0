// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: registers command trees, parses and runs input, suggests.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Brigadier's dispatcher also follows redirects and forks and reports results to a result
 * consumer; this stub does none of these.
 */
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs the command of the node the whole input reached; anything left over or not executable throws. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader at = new StringReader(parse.input);
        at.setCursor(parse.cursor);
        // When input is left over, any recorded error is thrown, whereas Brigadier rethrows a
        // node's error only if exactly one node failed.
        if (parse.cursor < parse.input.length()) {
            if (parse.error != null) {
                throw parse.error;
            }
            throw (parse.node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(at);
        }
        if (parse.node == root || parse.node.getCommand() == null) {
            throw UNKNOWN_COMMAND.createWithContext(at);
        }
        return parse.node.getCommand().run(new CommandContext<>(parse.source, parse.input, parse.arguments));
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), root, source, new LinkedHashMap<>());
    }

    /** Tries each usable child at the cursor, descending while words remain; the first full parse wins, else the furthest. */
    private ParseResults<S> parse(StringReader reader, CommandNode<S> node, S source, Map<String, Object> args) {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                if (!child.parse(reader, childArgs)) {
                    continue;
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw EXPECTED_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                if (error == null) {
                    error = e;
                }
                continue;
            }
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parse(reader, child, source, childArgs);
            } else {
                result = new ParseResults<>(reader.getString(), source, child, childArgs, reader.getCursor(), null);
            }
            // The first child to reach the end of the input wins at once, unlike Brigadier, which
            // parses every relevant child and sorts the outcomes, preferring full and error-free
            // parses.
            if (result.cursor == reader.getString().length()) {
                return result;
            }
            if (best == null || result.cursor > best.cursor) {
                best = result;
            }
        }
        reader.setCursor(start);
        return best != null ? best : new ParseResults<>(reader.getString(), source, node, args, start, error);
    }

    /** Suggestions for the last word of the input, from the children of the node the words before it reach. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        // This splits at the last space, even one inside quotes, and suggests nothing unless the
        // earlier words parse fully, whereas Brigadier finds the node from the parse at the
        // cursor.
        int start = parse.input.lastIndexOf(' ') + 1;
        ParseResults<S> before = start == 0
                ? new ParseResults<>("", parse.source, root, new LinkedHashMap<>(), 0, null)
                : parse(parse.input.substring(0, start - 1), parse.source);
        if (before.cursor < start - 1) {
            return Suggestions.empty();
        }
        CommandContext<S> context = new CommandContext<>(parse.source, parse.input, before.arguments);
        List<Suggestion> all = new ArrayList<>();
        for (CommandNode<S> child : before.node.getChildren()) {
            if (!child.canUse(parse.source)) {
                continue;
            }
            try {
                all.addAll(child.listSuggestions(context, new SuggestionsBuilder(parse.input, start)).join().getList());
            } catch (CommandSyntaxException ignored) {
                // a failing provider contributes nothing
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(all));
    }
}
