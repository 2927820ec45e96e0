/*
 * Strategy interface for claim checks made before a golem or player acts in the world. Every check
 * returns a human-readable reason to deny, or null to allow, so callers test for null and can log
 * or show the reason. Only deny and name are required, since the entity and capture checks allow
 * by default. ALLOW_ALL and denyAll are the two fixed implementations used when no claim system
 * applies or cannot be used.
 */
package com.belralor.coppergolett.feature.protection;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Server-side check whether a golem may use a container, an entity or capture a
 * mob, evaluated against a claim system. Resolve one via {@link ContainerAccessProvider}.
 */
public interface ContainerAccess {

    /**
     * Why the golem may not use the container at {@code pos} on behalf of the
     * given builder, or {@code null} if allowed.
     *
     * @param level     the world
     * @param pos       the position the golem is targeting
     * @param builderId the builder's UUID, or {@code null} if unknown
     * @param home      the home chest, or {@code null} if unknown
     */
    @Nullable
    String deny(ServerLevel level, BlockPos pos, @Nullable UUID builderId, @Nullable BlockPos home);

    /**
     * Why {@code player} may not use {@code target}, or {@code null} if allowed.
     */
    @Nullable
    default String denyEntityUse(ServerLevel level, Entity target, ServerPlayer player) {
        // Allows by default; implementations without an entity check never block.
        return null;
    }

    /**
     * Why {@code player} may not capture the mob at {@code pos}, or {@code null} if allowed
     * (see {@link com.belralor.coppergolett.config.GolemConfig#captureRequiresTrust()}).
     */
    @Nullable
    default String denyCapture(ServerLevel level, BlockPos pos, ServerPlayer player) {
        // Allows by default; only implementations that know claims override it.
        return null;
    }

    /** Short human-readable name, logged when resolved (e.g. "GriefDefender"). */
    String name();

    /** Everything-allowed implementation. */
    ContainerAccess ALLOW_ALL = new ContainerAccess() {
        @Override
        public String deny(ServerLevel level, BlockPos pos, UUID builderId, BlockPos home) {
            // Ignores every argument; the entity and capture checks keep their allowing defaults.
            return null;
        }

        @Override
        public String name() {
            // Logged by the provider as the active protection.
            return "none";
        }
    };

    /**
     * Denies everything with the given reason, so a protection mode that cannot be
     * satisfied fails safe.
     */
    static ContainerAccess denyAll(String reason) {
        // Each call builds a new instance holding the given reason; all three checks return it
        // unchanged.
        return new ContainerAccess() {
            @Override
            public String deny(ServerLevel level, BlockPos pos, UUID builderId, BlockPos home) {
                return reason;
            }

            @Override
            public String denyEntityUse(ServerLevel level, Entity target, ServerPlayer player) {
                return reason;
            }

            @Override
            public String denyCapture(ServerLevel level, BlockPos pos, ServerPlayer player) {
                return reason;
            }

            @Override
            public String name() {
                // The reason is part of the name, so the resolution log shows why everything is
                // denied.
                return "deny-all (" + reason + ")";
            }
        };
    }
}
