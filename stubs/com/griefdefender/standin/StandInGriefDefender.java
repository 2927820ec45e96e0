// Stand-in for the GriefDefender plugin behind the API: box claims made by method, trust by type, users; the API works once start() ran.
package com.griefdefender.standin;

import com.griefdefender.api.Core;
import com.griefdefender.api.Tristate;
import com.griefdefender.api.User;
import com.griefdefender.api.claim.Claim;
import com.griefdefender.api.claim.TrustType;
import com.griefdefender.api.claim.TrustTypes;
import com.griefdefender.api.permission.Context;
import com.griefdefender.api.permission.PermissionManager;
import com.griefdefender.api.permission.flag.Flag;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class StandInGriefDefender implements Core, PermissionManager {
    private static volatile StandInGriefDefender running;

    private final List<BoxClaim> claims = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> users = new ConcurrentHashMap<>();

    private StandInGriefDefender() {
    }

    /** Starts GriefDefender (once); from now on GriefDefender.getCore()/getPermissionManager() answer. */
    public static synchronized StandInGriefDefender start() {
        if (running == null) {
            running = new StandInGriefDefender();
        }
        return running;
    }

    /** Stops it and forgets all claims. */
    public static synchronized void stop() {
        running = null;
    }

    public static StandInGriefDefender running() {
        StandInGriefDefender gd = running;
        if (gd == null) {
            throw new IllegalStateException("GriefDefender has not been initialized yet");
        }
        return gd;
    }

    /** Claims the box between two corners (inclusive) in the level; an admin claim may have no owner. */
    public BoxClaim createClaim(Level level, BlockPos corner1, BlockPos corner2, @Nullable UUID owner,
                                @Nullable String ownerName, boolean admin) {
        BlockPos min = new BlockPos(Math.min(corner1.getX(), corner2.getX()), Math.min(corner1.getY(), corner2.getY()),
                Math.min(corner1.getZ(), corner2.getZ()));
        BlockPos max = new BlockPos(Math.max(corner1.getX(), corner2.getX()), Math.max(corner1.getY(), corner2.getY()),
                Math.max(corner1.getZ(), corner2.getZ()));
        BoxClaim claim = new BoxClaim(worldId(level), min, max, owner, ownerName, admin);
        claims.add(claim);
        if (owner != null) {
            addUser(owner, ownerName != null ? ownerName : owner.toString());
        }
        return claim;
    }

    /** Makes a player known to GriefDefender (online players, claim owners and trusted users are known anyway). */
    public void addUser(UUID uuid, String name) {
        users.put(uuid, name);
    }

    private static UUID worldId(Level level) {
        return UUID.nameUUIDFromBytes(level.dimension().location().toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    @Nullable
    public UUID getWorldUniqueId(Object world) {
        return world instanceof Level level ? worldId(level) : null;
    }

    @Override
    @Nullable
    public Claim getClaimAt(UUID worldUniqueId, int x, int y, int z) {
        return claims.stream().filter(c -> c.contains(worldUniqueId, x, y, z))
                .min(Comparator.comparingLong(BoxClaim::volume)).orElse(null);
    }

    @Override
    @Nullable
    public User getUser(UUID uuid) {
        String name = users.get(uuid);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer online = name != null || server == null ? null : server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            name = online.getName().getString();
        }
        if (name == null && claims.stream().anyMatch(c -> c.trust.containsKey(uuid))) {
            name = uuid.toString();
        }
        return name == null ? null : new StandInUser(uuid, name);
    }

    @Override
    public Tristate getActiveFlagPermissionValue(@Nullable Object event, int x, int y, int z, Claim claim, User user,
                                                 Flag flag, Object source, Object target, Set<Context> contexts,
                                                 @Nullable TrustType type, boolean checkOverride) {
        if (claim == null || type == null) {
            return Tristate.UNDEFINED;
        }
        // In this stub the answer rests on trust alone: the event, flag, source, target, contexts
        // and checkOverride are all ignored, and only a null claim or type gives UNDEFINED.
        // GriefDefender itself also weighs the permission values set for the flag.
        return claim.isUserTrusted(user.getUniqueId(), type) ? Tristate.TRUE : Tristate.FALSE;
    }

    private record StandInUser(UUID getUniqueId, String getName) implements User {
    }

    /** A claimed box of blocks in one world. */
    public static final class BoxClaim implements Claim {
        private final UUID id = UUID.randomUUID();
        private final UUID worldId;
        private final BlockPos min;
        private final BlockPos max;
        @Nullable
        private final UUID owner;
        @Nullable
        private final String ownerName;
        private final boolean admin;
        private final Map<UUID, TrustType> trust = new ConcurrentHashMap<>();

        private BoxClaim(UUID worldId, BlockPos min, BlockPos max, @Nullable UUID owner, @Nullable String ownerName,
                         boolean admin) {
            this.worldId = worldId;
            this.min = min;
            this.max = max;
            this.owner = owner;
            this.ownerName = ownerName;
            this.admin = admin;
        }

        /** Trusts the user with this type (and so with every lower one); NONE takes trust away. */
        public BoxClaim trust(UUID user, TrustType type) {
            trust.put(user, type);
            return this;
        }

        boolean contains(UUID world, int x, int y, int z) {
            return worldId.equals(world) && x >= min.getX() && x <= max.getX() && y >= min.getY() && y <= max.getY()
                    && z >= min.getZ() && z <= max.getZ();
        }

        long volume() {
            return (long) (max.getX() - min.getX() + 1) * (max.getY() - min.getY() + 1) * (max.getZ() - min.getZ() + 1);
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public boolean isWilderness() {
            return false;
        }

        @Override
        public boolean isAdminClaim() {
            return admin;
        }

        @Override
        @Nullable
        public UUID getOwnerUniqueId() {
            return owner;
        }

        @Override
        @Nullable
        public String getOwnerName() {
            return ownerName;
        }

        @Override
        public boolean isUserTrusted(UUID uuid, TrustType type) {
            if (uuid.equals(owner)) {
                return true;
            }
            TrustType held = trust.get(uuid);
            return held != null && TrustTypes.covers(held, type);
        }
    }
}
