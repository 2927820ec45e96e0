/*
 * Checks what happens when the mod starts with the server and the species load. The tests cover
 * the log lines, the default config file written to TestHost.CONFIG, how broken files and bad
 * values are logged and replaced, the reload command's replies, and the Golett and Golurk forms
 * and statue poses. They read the captured log through TestHost.log() and write the config file
 * directly. The config is reset after each test, so a broken file does not reach the next one.
 */
package com.belralor.coppergolett;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.feature.statue.GolettPoses;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModStartTest {
    @AfterEach
    void restore() {
        TestHost.config();
    }

    @Test
    void startRegistersWritesDefaultConfigAndChoosesProtection() throws Exception {
        TestHost.start();
        String log = TestHost.log();
        assertTrue(log.contains("[coppergolett] Registered event listeners."), log);
        // The load summary must end its log line.
        assertTrue(log.lines().anyMatch(l -> l.endsWith("[coppergolett] Loaded 1 config(s): golem")), log);
        assertTrue(log.contains("[coppergolett] Container protection: GriefDefender"), log);
        // The written file holds the defaults: scale 1.0 and a carry amount of 16.
        JsonObject json = JsonParser.parseString(Files.readString(TestHost.CONFIG)).getAsJsonObject();
        assertEquals(1.0, json.get("scale").getAsDouble());
        assertEquals(16, json.getAsJsonObject("sorting").get("carryAmount").getAsInt());
    }

    @Test
    void brokenConfigAtServerStartIsLoggedAndStartGoesOn() throws Exception {
        TestHost.start();
        // The file now holds a truncated JSON object. Running the about-to-start hook again must
        // log the failure and keep the earlier scale of 1.0.
        Files.writeString(TestHost.CONFIG, "{ \"scale\": ");
        ServerLifecycleHooks.handleServerAboutToStart(TestHost.start().server);
        assertTrue(TestHost.log().contains("[coppergolett] 1 of 1 config(s) failed to load: golem"), TestHost.log());
        assertEquals(1.0f, GolemConfig.get().scale());
    }

    @Test
    void speciesInitPatchesFormsAndStatuePoses() {
        TestHost.start();
        // Each of the four forms must exist on both species and appear in their JSON, and every
        // statue pose must appear in Golett's JSON.
        PixelmonSpecies.init();
        for (Species species : List.of(PixelmonSpecies.GOLETT.getValueUnsafe(), PixelmonSpecies.GOLURK.getValueUnsafe())) {
            for (String form : List.of("copper", "exposed", "weathered", "oxidized")) {
                assertNotNull(species.getForm(form), species.getName() + " " + form);
                assertTrue(species.getJson().contains("\"" + form + "\""), species.getName() + " json " + form);
            }
        }
        for (String pose : GolettPoses.POSES) {
            assertTrue(PixelmonSpecies.GOLETT.getValueUnsafe().getJson().contains(pose), pose);
        }
    }

    @Test
    void reloadCommandAnswersWithTheOutcome() throws Exception {
        CommandSourceStack console = CommandSourceStack.console(TestHost.start().server);
        TestHost.run(console, "coppergolett reload");
        // Feedback keeps its § colour codes, so the exact string includes them.
        assertEquals("§a[coppergolett] Reloaded: §fgolem", console.getFeedback().get(0).getString());
        // With a file that cannot be parsed, reload reports that every config failed.
        Files.writeString(TestHost.CONFIG, "not json [");
        TestHost.run(console, "coppergolett reload");
        assertTrue(console.getFailures().get(0).getString().contains("Every config failed to load (§fgolem"),
                console.getFailures().toString());
        // The player made with 0 as the last argument gets the parser's incorrect-argument error,
        // and its failure list equals its feedback list.
        CommandSourceStack guest = CommandSourceStack.player(TestHost.player("Guest", TestHost.area(), 0));
        TestHost.run(guest, "coppergolett reload");
        assertEquals(guest.getFailures(), guest.getFeedback());
        assertTrue(guest.getFailures().get(0).getString().startsWith("Incorrect argument for command"));
    }

    @Test
    void badValuesAreLoggedAndReplacedWhileTheRestIsKept() {
        // Each bad value falls back while valid ones such as battleable are kept. scale 9 becomes
        // 1.0, visualMode and protection become PALETTE and AUTO, an ingotDropsMax below the min
        // becomes 5, captureRequiresTrust becomes BUILDER, carryAmount 0 becomes 16, walkSpeed 9
        // becomes 1.0, only the known destination block is kept, and reviveStage 7 becomes 2.
        TestHost.config("scale", 9, "battleable", true, "visualMode", "sparkly", "protection", "fortress",
                "ingotDropsMin", 5, "ingotDropsMax", 2, "captureRequiresTrust", "friend",
                "sorting.carryAmount", 0, "sorting.walkSpeed", 9.0,
                "sorting.destinationBlocks", List.of("minecraft:chest", "nope:thing"),
                "oxidation.golemMinutesMin", 50.0, "oxidation.golemMinutesMax", 10.0,
                "oxidation.lightningChestRadius", 9, "statue.reviveStage", 7);
        GolemConfig.Snapshot c = GolemConfig.get();
        assertEquals(1.0f, c.scale());
        assertTrue(c.battleable());
        assertEquals(GolemConfig.VisualMode.PALETTE, c.visualMode());
        assertEquals(GolemConfig.ProtectionMode.AUTO, c.protection());
        assertEquals(5, c.ingotDropsMin());
        assertEquals(5, c.ingotDropsMax());
        assertEquals("BUILDER", c.captureRequiresTrust());
        assertEquals(16, c.sorting().carryAmount());
        assertEquals(1.0, c.sorting().walkSpeed());
        assertEquals(Set.of(Blocks.CHEST), c.sorting().destinationBlocks());
        // golemMinutesMin 50 with a max of 10 ends up as 420 minutes at 1200 ticks a minute,
        // 504000 ticks, and a lightningChestRadius of 9 ends up as 2.
        assertEquals(420 * 1200, c.oxidation().golemTicksMin());
        assertEquals(2, c.oxidation().lightningChestRadius());
        assertEquals(2, c.statue().reviveStage());
        String log = TestHost.log();
        assertTrue(log.contains("golem.json: sorting.destinationBlocks 'nope:thing' is not a block id"), log);
        assertTrue(log.contains("golem.json: unknown visualMode 'sparkly', using PALETTE"), log);
        assertTrue(log.contains("golem.json: scale = 9.0 out of range [0.1, 5.0], using 1.0"), log);
    }
}
