// Stand-in for Pixelmon's EvolveEvent: posted on Pixelmon.EVENT_BUS before (cancellable) and after a Pokemon evolves.
package com.pixelmonmod.pixelmon.api.events;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class EvolveEvent extends Event {
    private final ServerPlayer player;
    private final Pokemon pokemon;

    protected EvolveEvent(ServerPlayer player, Pokemon pokemon) {
        this.player = player;
        this.pokemon = pokemon;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public static class Pre extends EvolveEvent implements ICancellableEvent {
        public Pre(ServerPlayer player, Pokemon pokemon) {
            super(player, pokemon);
        }
    }

    public static class Post extends EvolveEvent {
        public Post(ServerPlayer player, Pokemon pokemon) {
            super(player, pokemon);
        }
    }
}
