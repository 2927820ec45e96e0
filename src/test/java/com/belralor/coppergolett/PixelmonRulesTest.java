/*
 * Exercises the mod's Pixelmon-facing rules on a running test server. Each test spawns, petrifies,
 * captures or battles copper golems through helpers statically imported from StatueCaptureTest. It
 * changes settings with TestHost.config, advances the world with TestHost.tick, and asserts on
 * entity state, saved NBT and command feedback. Claims made through StandInGriefDefender are given
 * per-player trust to drive the protection branches. Settings are server-wide, so restore puts
 * them back after every test, and mid-test config calls take effect from the next tick or posted
 * event.
 */
package com.belralor.coppergolett;

import static com.belralor.coppergolett.StatueCaptureTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.belralor.coppergolett.feature.golem.CopperGolem;
import com.griefdefender.api.claim.TrustTypes;
import com.griefdefender.standin.StandInGriefDefender;
import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.StatueEntity;
import com.pixelmonmod.pixelmon.entities.pokeballs.PokeBallEntity;
import com.pixelmonmod.pixelmon.init.registry.ItemRegistration;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules J22-J26 rest on: countdown gates, protection, pick-up and placement, capture trust, caught aging, names, battles. */
class PixelmonRulesTest {
    @AfterEach
    void restore() {
        // Calling config with no arguments resets the settings, so one test's overrides cannot
        // leak into the next test.
        TestHost.config();
    }

    /**
     * Builds a box claim 31 blocks across in x and z, reaching from 5 below to 20 above the point.
     * For example, (100, 64, 100) gives corners (85, 59, 85) and (115, 84, 115). The owner UUID is
     * derived from the name's bytes, so the same name always yields the same owner.
     */
    static StandInGriefDefender.BoxClaim claim(BlockPos at, String owner) {
        return StandInGriefDefender.running().createClaim(TestHost.level(), at.offset(-15, -5, -15), at.offset(15, 20, 15),
                UUID.nameUUIDFromBytes(owner.getBytes()), owner, false);
    }

    @Test
    void countdownOnlyForUnwaxedStageThreeOutOfBattleWithStatuesOn() {
        // A countdown of 0.01 minutes is 0.6 s, or 12 ticks, so the 41-tick wait leaves a wide
        // margin for the countdown to run out.
        TestHost.config("statue.minutesMin", 0.01, "statue.minutesMax", 0.01, "battleable", true);
        ServerPlayer p = player(TestHost.area(), 2);
        PixelmonEntity[] g = new PixelmonEntity[4];
        String[] args = {"3 true", "2", "3", "3"};
        for (int i = 0; i < 4; i++) {
            // Moving the player 5 blocks along x before each spawn keeps the golems apart, so each
            // one can be checked on its own.
            p.moveTo(p.getX() + 5, p.getY(), p.getZ(), 0, 0);
            g[i] = spawn(p, args[i]);
        }
        PixelmonEntity waxed = g[0], young = g[1], fighting = g[2], control = g[3];
        // Putting fighting into a wild battle against p holds back its countdown while the ticks
        // run.
        BattleController bc = BattleRegistry.startBattle(new BattleParticipant[]{new WildPixelmonParticipant(fighting)},
                new BattleParticipant[]{new PlayerParticipant(p)});
        TestHost.tick(41);
        assertTrue(control.isRemoved());
        assertTrue(waxed.isAlive() && young.isAlive() && fighting.isAlive());
        // Young is still alive, yet exactly one statue entity is found near its position.
        assertEquals(1, near(StatueEntity.class, young.blockPosition()).size());
        // The debug petrify command is issued at fighting's position. While the battle lasts, it
        // must leave the golem alive.
        TestHost.run(console(fighting.blockPosition()), "coppergolett debug petrify");
        assertTrue(fighting.isAlive());
        // Once the battle ends, the countdown that already ran out takes effect within 20 ticks.
        bc.endBattle();
        TestHost.tick(20);
        assertTrue(fighting.isRemoved());

        // With statue.enabled false, no countdown runs. The debug command, issued where no golem
        // was spawned, records exactly one failure.
        TestHost.config("statue.minutesMin", 0.01, "statue.minutesMax", 0.01, "statue.enabled", false);
        PixelmonEntity off = spawn(player(TestHost.area(), 2), "3");
        TestHost.tick(41);
        assertTrue(off.isAlive());
        CommandSourceStack far = console(TestHost.area());
        TestHost.run(far, "coppergolett debug petrify");
        assertEquals(1, far.getFailures().size());
    }

    @Test
    void statueUseFollowsClaimsOperatorsAndConfig() {
        BlockPos at = TestHost.area();
        ServerPlayer builder = player(at, 2), stranger = player(at, 0), friend = player(at, 0);
        claim(at, "statuesClaimOwner").trust(friend.getUUID(), TrustTypes.ACCESSOR);
        StatueEntity s = petrify(spawn(builder, "3"));
        String pose = s.getAnimation();
        int frame = s.getAnimationFrame();
        assertTrue(click(stranger, s, Items.AIR, false));
        assertTrue(post(new AttackEntityEvent(stranger, s)));
        assertTrue(click(stranger, s, Items.IRON_AXE, false));
        assertEquals(pose, s.getAnimation());
        assertEquals(frame, s.getAnimationFrame());
        assertFalse(s.isRemoved());
        assertEquals(0, stranger.getInventory().getSelected().getDamageValue());
        assertTrue(click(friend, s, Items.AIR, false));
        assertNotEquals(pose, s.getAnimation());

        // TestHost.area is called again for a spot with no claim, where players with permission
        // level 2 act freely.
        BlockPos open = TestHost.area();
        ServerPlayer op = player(open, 2), b2 = player(open, 2);
        StatueEntity s2 = petrify(spawn(b2, "3"));
        // Honeycomb and chisel clicks are not handled here, and the pose stays "idle".
        assertFalse(click(op, s2, Items.HONEYCOMB, false));
        assertFalse(click(op, s2, ItemRegistration.CHISEL.value(), false));
        assertEquals("idle", s2.getAnimation());
        TestHost.config("scale", 4.0);
        // Only the statue that carries a copy of the CopperGolettStatue snapshot picks up the
        // configured scale of 4. The plain statue keeps scale 1.
        StatueEntity loaded = new StatueEntity(TestHost.level()), plain = new StatueEntity(TestHost.level());
        loaded.setPokemon(s2.getPokemon());
        plain.setPokemon(s2.getPokemon());
        loaded.getPersistentData().put("CopperGolettStatue", snapshot(s2).copy());
        assertTrue(TestHost.level().addFreshEntity(loaded) && TestHost.level().addFreshEntity(plain));
        assertEquals(4f, loaded.getPixelmonScale());
        assertEquals(1f, plain.getPixelmonScale());
        loaded.discard();
        plain.discard();
        int f = s2.getAnimationFrame();
        // An attack without sneaking leaves the frame where it was.
        post(new AttackEntityEvent(op, s2));
        assertEquals(f, s2.getAnimationFrame());
        hold(op, Items.AIR);
        op.setShiftKeyDown(true);
        post(new AttackEntityEvent(op, s2));
        // A sneaking, empty-handed attack steps the frame back by one, wrapping over 40 frames.
        // For example, f = 0 gives 39.
        assertEquals(Math.floorMod(f - 1, 40), s2.getAnimationFrame());
        // Starting from f - 1, another f steps back reach -1, which wraps to 39 whatever f was.
        for (int i = 0; i < f; i++) post(new AttackEntityEvent(op, s2));
        assertEquals(39, s2.getAnimationFrame());
        // With reviveStage 0, a sneaking axe click brings the statue back as a golem at stage 0.
        TestHost.config("statue.reviveStage", 0);
        assertTrue(click(op, s2, Items.IRON_AXE, true));
        PixelmonEntity revived = near(PixelmonEntity.class, open).stream().filter(CopperGolem::is).findFirst().orElseThrow();
        assertEquals(0, CopperGolem.stage(revived));
        StatueEntity s3 = petrify(revived);
        // A sneaking, empty-handed click on the statue removes it and puts a PIXELMON_SPRITE item
        // in the player's selected slot.
        assertTrue(click(op, s3, Items.AIR, true));
        assertTrue(s3.isRemoved());
        assertTrue(op.getInventory().getSelected().is(ItemRegistration.PIXELMON_SPRITE.value()));
    }

    @Test
    void placementNeedsSneakFreeSpotAndKeepsPose() {
        BlockPos at = TestHost.area();
        ServerPlayer p = player(at, 2);
        StatueEntity s = petrify(spawn(p, "3"));
        click(p, s, Items.AIR, false);
        post(new AttackEntityEvent(p, s));
        post(new AttackEntityEvent(p, s));
        int frame = s.getAnimationFrame();
        click(p, s, Items.AIR, true);
        ItemStack item = p.getInventory().getSelected();
        BlockPos floor = at.offset(5, -1, 0);
        p.setShiftKeyDown(false);
        // A right-click on a block without sneaking is not handled, so nothing is placed.
        assertFalse(post(new PlayerInteractEvent.RightClickBlock(p, MAIN, floor, new BlockHitResult(bottom(floor), Direction.UP, floor, false))));
        // The stone above the floor blocks the spot. placeOn reports the click as handled, but the
        // item stays and no statue appears.
        TestHost.level().setBlock(floor.above(), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(placeOn(p, floor));
        assertEquals(1, item.getCount());
        assertTrue(near(StatueEntity.class, at).isEmpty());
        // With instabuild on, two placements succeed. The count stays at 1 each time, so the item
        // is not used up.
        p.getAbilities().instabuild = true;
        assertTrue(placeOn(p, floor.above()));
        assertTrue(placeOn(p, floor.north()));
        assertEquals(1, item.getCount());
        assertEquals(2, near(StatueEntity.class, at).size());
        for (StatueEntity placed : near(StatueEntity.class, at)) {
            assertEquals("walk", placed.getAnimation());
            assertEquals(frame, placed.getAnimationFrame());
            assertEquals(3, snapshot(placed).getCompound("PersistentData").getCompound("CopperGolett").getInt("stage"));
        }
    }

    @Test
    void captureNeedsClaimTrustAndCatchableAtSuccess() {
        BlockPos at = TestHost.area();
        StandInGriefDefender.BoxClaim claim = claim(at, "statuesCapOwner");
        ServerPlayer p = player(at, 2), friend = player(at, 0);
        TestHost.config("catchable", true);
        PixelmonEntity g = spawn(p, "0");
        assertNull(capture(p, g));
        claim.trust(friend.getUUID(), TrustTypes.CONTAINER);
        assertNull(capture(friend, g));
        claim.trust(friend.getUUID(), TrustTypes.BUILDER);
        assertNotNull(capture(friend, g));
        PixelmonEntity g2 = spawn(p, "1");
        // With captureRequiresTrust NONE and an empty caughtNickname, capture works for p and
        // leaves no nickname.
        TestHost.config("catchable", true, "captureRequiresTrust", "NONE", "caughtNickname", "");
        Pokemon pk = capture(p, g2);
        assertNotNull(pk);
        assertFalse(pk.hasNickname());
        PixelmonEntity g3 = spawn(p, "1");
        TestHost.config();
        PokeBallEntity ball = new PokeBallEntity(TestHost.level());
        // Under the default settings, a SuccessfulCapture event posted directly is handled, and
        // the Pokémon is still recognised as a golem.
        assertTrue(post(new CaptureEvent.SuccessfulCapture(p, ball, g3.getPokemon())));
        assertTrue(CopperGolem.is(g3.getPokemon()));
    }

    @Test
    void caughtAgingStopsAtOxidizedInBattleOrWhenOffAndAxeRules() {
        BlockPos at = TestHost.area();
        ServerPlayer p = player(at, 2), q = player(at, 2);
        Pokemon top = caught(p, "3"), fighter = caught(q, "1"), unwaxed = caught(p, "0");
        TestHost.config("oxidation.golemMinutesMin", 0.01, "oxidation.golemMinutesMax", 0.01, "battleable", true);
        PixelmonEntity wild = PokemonFactory.create(PixelmonSpecies.GOLETT.getValueUnsafe())
                .getOrSpawnPixelmon(TestHost.level(), at.getX(), at.getY(), at.getZ() - 8);
        BattleController bc = BattleRegistry.startBattle(new BattleParticipant[]{new PlayerParticipant(q, fighter)},
                new BattleParticipant[]{new WildPixelmonParticipant(wild)});
        TestHost.tick(20);
        bc.endBattle();
        assertEquals(3, caughtData(top).getInt("stage"));
        assertEquals(1, caughtData(fighter).getInt("stage"));
        assertEquals(1, caughtData(unwaxed).getInt("stage"));
        TestHost.config("oxidation.golemMinutesMin", 0.01, "oxidation.golemMinutesMax", 0.01, "oxidation.caughtOxidize", false);
        TestHost.tick(20);
        assertEquals(1, caughtData(fighter).getInt("stage"));
        TestHost.config();
        Pokemon zero = caught(p, "0");
        PixelmonEntity out = zero.getOrSpawnPixelmon(TestHost.level(), at.getX() + 8.5, at.getY(), at.getZ());
        // An axe on a stage 0 golem is handled, but the stage cannot go lower and the axe takes no
        // damage.
        assertTrue(click(p, out, Items.IRON_AXE, false));
        assertEquals(0, caughtData(zero).getInt("stage"));
        assertEquals(0, p.getInventory().getSelected().getDamageValue());
        PixelmonEntity aged = unwaxed.getOrSpawnPixelmon(TestHost.level(), at.getX() + .5, at.getY(), at.getZ() + 3.5);
        PixelmonEntity high = top.getOrSpawnPixelmon(TestHost.level(), at.getX() + .5, at.getY(), at.getZ() - 3.5);
        // After honeycomb is applied, strike leaves aged at stage 1, while the unwaxed top golem
        // drops from 3 to 0.
        assertTrue(click(p, aged, Items.HONEYCOMB, false));
        strike(aged);
        strike(high);
        assertEquals(1, caughtData(unwaxed).getInt("stage"));
        assertEquals(0, caughtData(top).getInt("stage"));
        // With caughtKeepsLook false, honeycomb is refused and the waxed flag stays false.
        TestHost.config("caughtKeepsLook", false);
        assertFalse(click(p, high, Items.HONEYCOMB, false));
        assertFalse(caughtData(top).getBoolean("waxed"));
    }

    @Test
    void evolutionNamesFollowTemplateOnlyForCopperGolett() {
        ServerPlayer p = player(TestHost.area(), 2);
        TestHost.config("catchable", true, "caughtNickname", "Rusty {species} Jr");
        Pokemon templated = capture(p, spawn(p, "0"));
        TestHost.config("catchable", true, "caughtNickname", "Golett Bot");
        Pokemon fixed = capture(p, spawn(p, "0"));
        // Fixed evolves while "Golett Bot" is still the configured name, before the template is
        // restored.
        evolve(p, fixed);
        TestHost.config("caughtNickname", "Rusty {species} Jr");
        Pokemon plain = PokemonFactory.create(PixelmonSpecies.GOLETT.getValueUnsafe());
        plain.setNickname("Rusty Golett Jr");
        for (Pokemon pk : new Pokemon[]{templated, plain}) evolve(p, pk);
        assertEquals("Rusty Golurk Jr", templated.getNickname().getString());
        assertEquals("Golurk Bot", fixed.getNickname().getString());
        assertEquals("Rusty Golett Jr", plain.getNickname().getString());
        assertFalse(caughtData(templated).contains("evoFrom"));
    }

    @Test
    void battleIsCancelledForGolemOnEitherTeamOnly() {
        BlockPos at = TestHost.area();
        ServerPlayer p = player(at, 2);
        PixelmonEntity g = spawn(p, "0");
        Pokemon mine = caught(p, "0");
        Pokemon wild = PokemonFactory.create(PixelmonSpecies.GOLETT.getValueUnsafe());
        PixelmonEntity wildEntity = wild.getOrSpawnPixelmon(TestHost.level(), at.getX(), at.getY(), at.getZ() + 4);
        assertNull(battle(new WildPixelmonParticipant(g), new PlayerParticipant(p, mine)));
        assertNotNull(battle(new PlayerParticipant(p, mine), new WildPixelmonParticipant(wildEntity)));
    }
}
