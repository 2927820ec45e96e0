/*
 * Answers claim questions through GriefDefender's Core and permission manager. Each check maps the
 * level to a world UUID and finds the claim at a position; an unknown world or no claim allows. It
 * then consults a flag permission or a trust level. Every check catches any Throwable and turns it
 * into a denial reason, and one shared loggedFailure flag means only the first failure of any
 * check is logged per instance.
 */
package com.belralor.coppergolett.feature.protection;

import com.belralor.coppergolett.CopperGolett;
import com.belralor.coppergolett.config.GolemConfig;
import com.griefdefender.api.Core;
import com.griefdefender.api.GriefDefender;
import com.griefdefender.api.Tristate;
import com.griefdefender.api.User;
import com.griefdefender.api.claim.Claim;
import com.griefdefender.api.claim.TrustType;
import com.griefdefender.api.claim.TrustTypes;
import com.griefdefender.api.permission.Context;
import com.griefdefender.api.permission.flag.Flags;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * {@link ContainerAccess} backed by GriefDefender:
 * <ol>
 *   <li>outside any claim everything is allowed;</li>
 *   <li>optionally the container must lie in the same claim as the home chest;</li>
 *   <li>otherwise the builder's {@link Flags#INTERACT_INVENTORY} permission on the
 *       targeted container decides.</li>
 * </ol>
 * <p>Any failure of the API denies; the first failure is logged.
 */
final class GriefDefenderAccess implements ContainerAccess {

    /**
     * Shared by all three checks; once set, later failures of any kind are denied silently.
     */
    private volatile boolean loggedFailure;

    /** Verifies the API is up (throws {@code IllegalStateException} if not yet). */
    GriefDefenderAccess() {
        // The results are discarded; the calls only make construction throw while the API is
        // unavailable, which the provider catches.
        GriefDefender.getCore();
        GriefDefender.getPermissionManager();
    }

    @Override
    public String name() {
        return "GriefDefender";
    }

    @Override
    @Nullable
    public String deny(ServerLevel level, BlockPos pos, @Nullable UUID builderId, @Nullable BlockPos home) {
        try {
            Core core = GriefDefender.getCore();
            // An unknown world id allows rather than denies.
            UUID worldId = core.getWorldUniqueId(level);
            if (worldId == null) {
                return null;
            }
            // No claim here (or only the wilderness) — nothing to protect.
            Claim claim = core.getClaimAt(worldId, pos.getX(), pos.getY(), pos.getZ());
            if (claim == null || claim.isWilderness()) {
                return null;
            }
            // Home gate: the home chest and the container must be in the same claim.
            if (home != null && GolemConfig.get().requireSameClaimAsHome()) {
                Claim homeClaim = core.getClaimAt(worldId, home.getX(), home.getY(), home.getZ());
                // Example: home in claim A and container in claim B denies; a home in open land
                // (homeClaim null or the wilderness) lets the container's claim pass this gate.
                if (homeClaim != null && !homeClaim.isWilderness() && !homeClaim.getUniqueId().equals(claim.getUniqueId())) {
                    return "outside the home chest's claim (" + describe(claim) + ")";
                }
            }
            // Without a builder only the claim and home gate apply.
            if (builderId == null) {
                return null; // no builder to evaluate — allow
            }
            User user = core.getUser(builderId);
            // An unknown builder denies here, while denyEntityUse allows an unknown player.
            if (user == null) {
                return "builder " + builderId + " unknown to GriefDefender";
            }
            // An empty mutable context set passed to the permission query.
            Set<Context> contexts = new HashSet<>();
            // Queries the builder's inventory-interaction flag on the targeted block state, using
            // container trust.
            Tristate result = GriefDefender.getPermissionManager().getActiveFlagPermissionValue(
                    null, pos.getX(), pos.getY(), pos.getZ(), claim, user,
                    Flags.INTERACT_INVENTORY, user, level.getBlockState(pos), contexts, TrustTypes.CONTAINER, true);
            // Only an explicit FALSE denies; TRUE and UNDEFINED both allow.
            return result == Tristate.FALSE
                    ? "builder lacks container access in " + describe(claim)
                    : null;
        } catch (Throwable t) {
            if (!loggedFailure) {
                loggedFailure = true;
                CopperGolett.LOGGER.error("[{}] GriefDefender check failed at {} — denying. Further failures are not logged.", CopperGolett.MOD_ID, pos, t);
            }
            // The reason carries only the exception's class name; the full trace goes to the first
            // log entry.
            return "GriefDefender check failed: " + t.getClass().getSimpleName();
        }
    }

    @Override
    @Nullable
    public String denyEntityUse(ServerLevel level, Entity target, ServerPlayer player) {
        try {
            Core core = GriefDefender.getCore();
            UUID worldId = core.getWorldUniqueId(level);
            if (worldId == null) {
                return null;
            }
            // No claim at the target — nothing to protect.
            BlockPos pos = target.blockPosition();
            Claim claim = core.getClaimAt(worldId, pos.getX(), pos.getY(), pos.getZ());
            if (claim == null) {
                return null;
            }
            User user = core.getUser(player.getUUID());
            if (user == null) {
                // An unknown player is allowed here, unlike an unknown builder in deny.
                return null;
            }
            // The player's secondary-interaction permission on the target decides.
            Tristate result = GriefDefender.getPermissionManager().getActiveFlagPermissionValue(
                    null, pos.getX(), pos.getY(), pos.getZ(), claim, user,
                    Flags.INTERACT_ENTITY_SECONDARY, player, target, new HashSet<>(), TrustTypes.ACCESSOR, true);
            return result == Tristate.FALSE ? "no permission in " + describe(claim) : null;
        } catch (Throwable t) {
            if (!loggedFailure) {
                loggedFailure = true;
                CopperGolett.LOGGER.error("[{}] GriefDefender entity check failed — denying. Further failures are not logged.", CopperGolett.MOD_ID, t);
            }
            return "GriefDefender check failed: " + t.getClass().getSimpleName();
        }
    }

    @Override
    @Nullable
    public String denyCapture(ServerLevel level, BlockPos pos, ServerPlayer player) {
        // Read on every call, so the rule can be switched without a restart.
        String need = GolemConfig.get().captureRequiresTrust();
        // Exact, case-sensitive match; only "NONE" turns the rule off.
        if ("NONE".equals(need)) {
            return null; // rule off
        }
        try {
            Core core = GriefDefender.getCore();
            UUID worldId = core.getWorldUniqueId(level);
            if (worldId == null) {
                return null;
            }
            Claim claim = core.getClaimAt(worldId, pos.getX(), pos.getY(), pos.getZ());
            // Open land and the player's own claim are always fine.
            if (claim == null || claim.isWilderness()) {
                return null;
            }
            // The claim owner may always capture inside their own claim.
            if (player.getUUID().equals(claim.getOwnerUniqueId())) {
                return null;
            }
            // The match is case-sensitive, so "container" in lower case falls through to BUILDER
            // trust.
            TrustType type = switch (need) {
                case "ACCESSOR" -> TrustTypes.ACCESSOR;
                case "CONTAINER" -> TrustTypes.CONTAINER;
                case "MANAGER" -> TrustTypes.MANAGER;
                default -> TrustTypes.BUILDER; // "BUILDER" and any unknown value
            };
            // The reason uses the configured name lower-cased, which may differ from the trust
            // type actually checked when the value was unknown.
            return claim.isUserTrusted(player.getUUID(), type)
                    ? null
                    : "needs " + need.toLowerCase(Locale.ROOT) + " trust in " + describe(claim);
        } catch (Throwable t) {
            if (!loggedFailure) {
                loggedFailure = true;
                CopperGolett.LOGGER.error("[{}] GriefDefender capture check failed — denying. Further failures are not logged.", CopperGolett.MOD_ID, t);
            }
            return "GriefDefender check failed: " + t.getClass().getSimpleName();
        }
    }

    private static String describe(Claim claim) {
        // Wilderness gets its own label and no owner.
        if (claim.isWilderness()) {
            return "wilderness";
        }
        String owner = claim.getOwnerName();
        // Example: an admin claim with no owner name gives "admin claim"; an owned claim gives
        // "claim of " followed by the owner's name.
        return (claim.isAdminClaim() ? "admin claim" : "claim") + (owner == null ? "" : " of " + owner);
    }
}
