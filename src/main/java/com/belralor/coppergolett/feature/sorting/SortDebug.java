/*
 * One global switch for the sorting trace, turned on and off by /coppergolett debug sorting. While
 * it is on, every SortGoal step writes one line to the server log naming the golem; while it is
 * off, log returns at once.
 */
package com.belralor.coppergolett.feature.sorting;

import com.belralor.coppergolett.CopperGolett;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import org.slf4j.helpers.MessageFormatter;

/** Server-wide sorting trace, off at start. */
public final class SortDebug {

    private static volatile boolean enabled;

    private SortDebug() { }

    public static void set(boolean on) {
        enabled = on;
    }

    /** Logs one {@code {}}-pattern line for this golem when the trace is on. */
    public static void log(PixelmonEntity golem, String pattern, Object... args) {
        if (!enabled) {
            return;
        }
        String message = MessageFormatter.arrayFormat(pattern, args).getMessage();
        CopperGolett.LOGGER.info("[{}] sort golem {}: {}", CopperGolett.MOD_ID, golem.getUUID(), message);
    }
}
