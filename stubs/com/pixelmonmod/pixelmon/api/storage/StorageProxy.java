// Stand-in for Pixelmon's StorageProxy: party storage per player, kept in memory.
package com.pixelmonmod.pixelmon.api.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class StorageProxy {
    private static final Map<UUID, PlayerPartyStorage> PARTIES = new HashMap<>();

    public static PlayerPartyStorage getPartyNow(ServerPlayer player) {
        return getPartyNow(player.getUUID());
    }

    public static PlayerPartyStorage getPartyNow(UUID uuid) {
        // Any UUID gets a new empty party kept only in this map; nothing is read from Pixelmon's
        // saved player data.
        return PARTIES.computeIfAbsent(uuid, PlayerPartyStorage::new);
    }
}
