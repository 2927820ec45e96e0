// Stand-in for Pixelmon's CaptureEvent: posted on Pixelmon.EVENT_BUS when a ball starts and when it completes a capture.
package com.pixelmonmod.pixelmon.api.events;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.entities.pokeballs.PokeBallEntity;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class CaptureEvent extends Event {
    private final ServerPlayer player;
    private final PokeBallEntity pokeBall;
    private final Pokemon pokemon;

    protected CaptureEvent(ServerPlayer player, PokeBallEntity pokeBall, Pokemon pokemon) {
        this.player = player;
        this.pokeBall = pokeBall;
        this.pokemon = pokemon;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public PokeBallEntity getPokeBallEntity() {
        return pokeBall;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    /** A ball has hit the Pokemon; cancelling lets it break free at once. */
    public static class StartCapture extends CaptureEvent implements ICancellableEvent {
        public StartCapture(ServerPlayer player, PokeBallEntity pokeBall, Pokemon pokemon) {
            super(player, pokeBall, pokemon);
        }
    }

    /** The capture succeeded; cancelling stops the Pokemon from being kept. */
    public static class SuccessfulCapture extends CaptureEvent implements ICancellableEvent {
        public SuccessfulCapture(ServerPlayer player, PokeBallEntity pokeBall, Pokemon pokemon) {
            super(player, pokeBall, pokemon);
        }
    }
}
