// Stand-in for Pixelmon's BattleController: a running battle between two teams (no turns are played here).
package com.pixelmonmod.pixelmon.battles.controller;

import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;

import java.util.ArrayList;
import java.util.List;

public class BattleController {
    public final List<BattleParticipant> participants = new ArrayList<>();

    public BattleController(BattleParticipant[] teamOne, BattleParticipant[] teamTwo) {
        participants.addAll(List.of(teamOne));
        participants.addAll(List.of(teamTwo));
        setBattleOnEntities(this);
    }

    /** Ends the battle: its Pokemon entities leave it and the registry forgets it. */
    public void endBattle() {
        setBattleOnEntities(null);
        BattleRegistry.deRegisterBattle(this);
    }

    private void setBattleOnEntities(BattleController bc) {
        for (BattleParticipant p : participants) {
            for (PixelmonWrapper w : p.controlledPokemon) {
                w.getOriginalPokemon().getPixelmonEntity().ifPresent(e -> e.battleController = bc);
            }
        }
    }
}
