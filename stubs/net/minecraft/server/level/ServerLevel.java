// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a level of the stand-in server that ticks its entities (called members only).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    /** Stand-in constructor: a level of {@code server} (the server makes its overworld itself). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    /** One tick: game time advances, then every entity not removed ticks and EntityTickEvent.Post is posted for it. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        List<Entity> ticking = new ArrayList<>();
        allEntities().forEach(ticking::add);
        for (Entity entity : ticking) {
            if (entity.isRemoved()) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        return entityByUuid(uuid);
    }

    public LevelEntityGetter<Entity> getEntities() {
        return new LevelEntityGetter<>() {
            @Override
            @Nullable
            public Entity get(UUID uuid) {
                return entityByUuid(uuid);
            }

            @Override
            public Iterable<Entity> getAll() {
                List<Entity> all = new ArrayList<>();
                allEntities().forEach(all::add);
                return all;
            }
        };
    }

    /** Entities are kept for the whole level, so a chunk's entities are loaded whenever the chunk is. */
    public boolean areEntitiesLoaded(long chunkPos) {
        ChunkPos pos = new ChunkPos(chunkPos);
        return hasChunk(pos.x, pos.z);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        allEntities().forEach(e -> {
            if (e instanceof ServerPlayer p) out.add(p);
        });
        return out;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
