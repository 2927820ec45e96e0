// Stand-in for Pixelmon's BattleStartedEvent: posted on Pixelmon.EVENT_BUS by BattleRegistry.startBattle; Pre can cancel the battle.
package com.pixelmonmod.pixelmon.api.events.battles;

import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BattleStartedEvent extends Event {
    private final BattleParticipant[] teamOne;
    private final BattleParticipant[] teamTwo;

    protected BattleStartedEvent(BattleParticipant[] teamOne, BattleParticipant[] teamTwo) {
        this.teamOne = teamOne;
        this.teamTwo = teamTwo;
    }

    public BattleParticipant[] getTeamOne() {
        return teamOne;
    }

    public BattleParticipant[] getTeamTwo() {
        return teamTwo;
    }

    public static class Pre extends BattleStartedEvent implements ICancellableEvent {
        public Pre(BattleParticipant[] teamOne, BattleParticipant[] teamTwo) {
            super(teamOne, teamTwo);
        }
    }
}
