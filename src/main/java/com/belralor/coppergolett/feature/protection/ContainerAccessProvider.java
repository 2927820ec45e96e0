/*
 * Lazily picks a ContainerAccess from the configured protection mode, whether the GriefDefender
 * mod is loaded, and whether the server is dedicated, caching the result by mode in static
 * volatile fields. get compares the configured mode with resolvedFor on every call and resolves
 * again only on a change. A NOT_READY result is returned with the recorded mode cleared, so later
 * calls resolve again once RETRY_MS has passed.
 */
package com.belralor.coppergolett.feature.protection;

import com.belralor.coppergolett.CopperGolett;
import com.belralor.coppergolett.config.GolemConfig;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Picks which {@link ContainerAccess} to use, based on the configured protection
 * mode and mod presence, and caches it until the mode changes.
 */
public final class ContainerAccessProvider {
    private ContainerAccessProvider() {
    }

    /**
     * Mod id checked through ModList to detect the mod.
     */
    private static final String GD_MOD_ID = "griefdefender";

    /**
     * While GriefDefender's API is not initialized yet, everything is denied and
     * resolution is retried after this interval.
     */
    private static final long RETRY_MS = 5_000;

    /**
     * One shared instance, so get can recognise the not-ready state by identity.
     */
    private static final ContainerAccess NOT_READY =
            ContainerAccess.denyAll("GriefDefender is still starting");
    /**
     * Null at start, so the first get always resolves.
     */
    private static volatile GolemConfig.ProtectionMode resolvedFor;
    /**
     * ALLOW_ALL until the first successful resolution.
     */
    private static volatile ContainerAccess current = ContainerAccess.ALLOW_ALL;
    /**
     * Zero at start, so the first NOT_READY result never waits before being stored.
     */
    private static volatile long nextRetry;
    /**
     * Ensures the waiting message is logged only once.
     */
    private static volatile boolean loggedWaiting;

    /**
     * The active strategy, re-resolved whenever the configured protection mode changes.
     */
    public static ContainerAccess get() {
        // The config is read on every call, so changing the protection mode takes effect on the
        // next check.
        GolemConfig.ProtectionMode mode = GolemConfig.get().protection();
        if (mode != resolvedFor) {
            // Example: NOT_READY stored at time 1000 ms sets nextRetry to 6000; calls before 6000
            // return NOT_READY without resolving.
            if (current == NOT_READY && System.currentTimeMillis() < nextRetry) {
                return NOT_READY; // deny, and don't re-resolve until the retry is due
            }
            ContainerAccess resolved = resolve(mode);
            current = resolved;
            if (resolved == NOT_READY) {
                resolvedFor = null;
                nextRetry = System.currentTimeMillis() + RETRY_MS;
                if (!loggedWaiting) {
                    loggedWaiting = true;
                    CopperGolett.LOGGER.info("[{}] GriefDefender is installed but not initialized yet; golems wait for it.", CopperGolett.MOD_ID);
                }
                return resolved; // not caching `mode`: the next call re-resolves after RETRY_MS
            }
            // Any other result, including a denyAll for a missing mod, is cached until the mode
            // changes.
            resolvedFor = mode;
            CopperGolett.LOGGER.info("[{}] Container protection: {}", CopperGolett.MOD_ID, resolved.name());
        }
        return current;
    }

    private static ContainerAccess resolve(GolemConfig.ProtectionMode mode) {
        // The mod may be loaded even when its API is not yet usable; loadGriefDefender handles
        // that case.
        boolean gdPresent = ModList.get().isLoaded(GD_MOD_ID);
        // In AUTO mode GriefDefender is not used on an integrated (client-hosted) server.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server, onClient is false, so AUTO still uses GriefDefender when the mod
        // is present.
        boolean onClient = server != null && !server.isDedicatedServer();
        boolean useGd = gdPresent && !onClient;
        return switch (mode) {
            case NONE -> ContainerAccess.ALLOW_ALL;
            // AUTO allows everything without the mod or on an integrated server.
            case AUTO -> useGd ? loadGriefDefender() : ContainerAccess.ALLOW_ALL;
            case GRIEFDEFENDER -> {
                // An explicit GRIEFDEFENDER mode ignores the integrated-server rule and uses the
                // mod wherever it is loaded.
                if (gdPresent) {
                    yield loadGriefDefender();
                }
                CopperGolett.LOGGER.error("[{}] protection = GRIEFDEFENDER but the griefdefender mod is not installed; golems will not use any container.", CopperGolett.MOD_ID);
                yield ContainerAccess.denyAll("GriefDefender required but missing");
            }
        };
    }

    private static ContainerAccess loadGriefDefender() {
        try {
            // The constructor probes the API, so this line is where a not-yet-ready or broken API
            // shows up.
            return new GriefDefenderAccess();
        } catch (IllegalStateException notYet) {
            // The API is not initialized yet — see RETRY_MS. Keep retrying.
            return NOT_READY;
        } catch (Throwable t) {
            // The API could not be linked or used — fail safe, but say so.
            CopperGolett.LOGGER.error("[{}] GriefDefender is installed but its API could not be used; golems will not use any container.", CopperGolett.MOD_ID, t);
            // The throwable's string form goes into the reason, so the deny-all name shows the
            // cause.
            return ContainerAccess.denyAll("GriefDefender API unavailable: " + t);
        }
    }
}
