/*
 * Static helpers that build chat components and send them to a command source. Literal and
 * fallback text always passes through colorize first, so & codes become section-sign codes. The
 * send, broadcast and fail variants differ only in which CommandSourceStack method they call and
 * whether other operators are told and the line is logged.
 */
package com.belralor.coppergolett.util;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Builds player-facing messages/errors. */
public final class Msg {
    private Msg() {}

    /**
     * Turns {@code &} colour codes (eg. {@code &6}) into Minecraft {@code §} codes. Chat
     * components treat {@code &} as literal text, so customer-facing lines need this.
     */
    public static String colorize(String s) {
        // Null becomes an empty string. Every & is replaced, even one not followed by a colour
        // code, so "a & b" becomes "a § b".
        return s == null ? "" : s.replace('&', ChatFormatting.PREFIX_CODE);
    }

    /** A colour-formatted literal text line. */
    public static Component literal(String s) {
        return Component.literal(colorize(s));
    }

    /**
     * A colour-formatted line with simple {@code {key}} placeholders filled in from
     * key/value pairs.
     */
    public static Component literal(String template, String... pairs) {
        String s = template == null ? "" : template;
        // Pairs are read as key, value, key, value. An odd trailing key has no value and is
        // ignored, so pairs ("n", "5", "x") replace only {n}.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // Replacements run in order, so a value containing a later {key} is itself filled by
            // that later pair.
            s = s.replace("{" + pairs[i] + "}", pairs[i + 1]);
        }
        return literal(s);
    }

    /**
     * A player-facing translatable line. Vanilla resolves {@code key} against the client's
     * own language; {@code fallback} (colour-formatted) is shown when that language lacks
     * the key. {@code %s} placeholders get filled with {@code args}.
     */
    public static MutableComponent tr(String key, String fallback, Object... args) {
        return Component.translatableWithFallback(key, colorize(fallback), args);
    }

    /** Plain translatable feedback to the command source. */
    public static void sendT(CommandSourceStack src, String key, String fallback, Object... args) {
        // The supplier defers building the component until sendSuccess actually needs it.
        src.sendSuccess(() -> tr(key, fallback, args), false);
    }

    /** Broadcast-style translatable feedback (also shown to other ops and logged). */
    public static void broadcastT(CommandSourceStack src, String key, String fallback, Object... args) {
        src.sendSuccess(() -> tr(key, fallback, args), true);
    }

    /** Translatable failure to the command source. */
    public static void failT(CommandSourceStack src, String key, String fallback, Object... args) {
        src.sendFailure(tr(key, fallback, args));
    }

    /** Plain reply to the command source. */
    public static void send(CommandSourceStack src, String s) {
        src.sendSuccess(() -> literal(s), false);
    }

    /** Broadcast-style reply (also shown to other ops and logged). */
    public static void broadcast(CommandSourceStack src, String s) {
        src.sendSuccess(() -> literal(s), true);
    }

    /** Failure message shown to the command source. */
    public static void fail(CommandSourceStack src, String s) {
        src.sendFailure(literal(s));
    }
}
