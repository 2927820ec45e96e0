// Stand-in for Pixelmon's BattleRegistry: starts battles (posting BattleStartedEvent.Pre) and finds a player's battle.
package com.pixelmonmod.pixelmon.battles;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;

public class BattleRegistry {
    private static final List<BattleController> BATTLES = new ArrayList<>();

    /** The new battle, or null when a listener cancelled it. */
    public static BattleController startBattle(BattleParticipant[] teamOne, BattleParticipant[] teamTwo) {
        if (Pixelmon.EVENT_BUS.post(new BattleStartedEvent.Pre(teamOne, teamTwo)).isCanceled()) return null;
        BattleController bc = new BattleController(teamOne, teamTwo);
        BATTLES.add(bc);
        return bc;
    }

    public static void deRegisterBattle(BattleController bc) {
        BATTLES.remove(bc);
    }

    public static BattleController getBattle(Player player) {
        for (BattleController bc : BATTLES) {
            for (BattleParticipant p : bc.participants) {
                if (p.getEntity() == player) return bc;
            }
        }
        return null;
    }
}
