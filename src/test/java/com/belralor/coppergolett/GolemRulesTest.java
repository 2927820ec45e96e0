/*
 * Checks the edge rules behind the golem features, reusing GolemJobsTest's static helpers. The
 * cases cover refused pumpkin builds, how the stage countdown advances, clamps and stops, clicks
 * that change nothing or are blocked inside a claim, lightning that keeps the stage, when carried
 * items drop, and item displays the world refuses. Claims are created through the running
 * GriefDefender instance, and players are removed through bye in finally blocks. The config is
 * reset after each test, and some tests also reset it partway through before the next case.
 */
package com.belralor.coppergolett;

import static com.belralor.coppergolett.GolemJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.belralor.coppergolett.feature.copperchest.CopperChests;
import com.belralor.coppergolett.feature.golem.CopperGolem;
import com.belralor.coppergolett.feature.golem.GolemCarry;
import com.griefdefender.api.claim.TrustTypes;
import com.griefdefender.standin.StandInGriefDefender;
import com.pixelmonmod.pixelmon.entities.npcs.registry.DropItemRegistry;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules the golem jobs rest on: build refusals, ageing, clicks, lightning, drops and displays. */
class GolemRulesTest {
    /**
     * The same reset as in GolemJobsTest; the timing, claim and display tests here all change
     * settings.
     */
    @AfterEach
    void restore() {
        TestHost.config();
    }

    /**
     * A 1.5-block radius, so only a golem on or beside the tested block counts, not one from a
     * neighbouring case a few blocks away.
     */
    static List<PixelmonEntity> golemsAt(BlockPos c) {
        return near(PixelmonEntity.class, c, 1.5).stream().filter(CopperGolem::is).toList();
    }

    static void bye(ServerPlayer p) {
        TestHost.start().server.getPlayerList().remove(p);
    }

    @Test
    void buildRefusalsWaxedBaseAndBuilderRange() {
        BlockPos c = TestHost.area();
        ServerPlayer p = TestHost.player("Builder5r", c, 0);
        CarvedPumpkinBlock head = (CarvedPumpkinBlock) Blocks.CARVED_PUMPKIN;
        try {
            BlockPos stone = c.offset(3, 0, 0);
            // Stone under a pumpkin is not a golem pattern: the pumpkin stays and no golem
            // appears.
            place(stone, Blocks.STONE, Blocks.CARVED_PUMPKIN);
            assertTrue(lvl().getBlockState(stone.above()).is(Blocks.CARVED_PUMPKIN));
            assertFalse(head.canSpawnGolem(lvl(), stone.above()));
            assertTrue(golemsAt(stone).isEmpty());

            // With acceptWaxedCopper off, a waxed base is refused, and both blocks stay as they
            // were placed.
            TestHost.config("acceptWaxedCopper", false);
            BlockPos waxed = c.offset(-3, 0, 0);
            lvl().setBlock(waxed, Blocks.WAXED_WEATHERED_COPPER.defaultBlockState(), 3);
            assertFalse(head.canSpawnGolem(lvl(), waxed.above()));
            place(waxed, Blocks.WAXED_WEATHERED_COPPER, Blocks.CARVED_PUMPKIN);
            assertTrue(lvl().getBlockState(waxed).is(Blocks.WAXED_WEATHERED_COPPER));
            assertTrue(lvl().getBlockState(waxed.above()).is(Blocks.CARVED_PUMPKIN));
            assertTrue(golemsAt(waxed).isEmpty());
            // The config is reset before the claim case so the later build on waxed copper is
            // accepted again.
            TestHost.config();

            BlockPos claimed = c.offset(0, 0, -4);
            // The claim covers the base and the space above it and belongs to a random owner, so
            // the builder has no trust there. The build is refused and the player gets a message.
            StandInGriefDefender.running().createClaim(lvl(), claimed.offset(-1, -1, -1), claimed.offset(1, 2, 1),
                    UUID.randomUUID(), "Owner5", false);
            place(claimed, Blocks.COPPER_BLOCK, Blocks.CARVED_PUMPKIN);
            assertTrue(lvl().getBlockState(claimed).is(Blocks.COPPER_BLOCK));
            assertTrue(golemsAt(claimed).isEmpty());
            assertTrue(p.messages().stream().anyMatch(m -> m.getString().contains("You can't build a Copper Golem here")));

            // Ten blocks from the player, a jack o'lantern also works as a head. The waxed
            // oxidized base gives a waxed stage-3 chest and golem, and no builder is recorded at
            // that distance.
            BlockPos far = c.offset(0, 0, 10);
            place(far, Blocks.WAXED_OXIDIZED_COPPER, Blocks.JACK_O_LANTERN);
            assertTrue(lvl().getBlockState(far.above()).isAir());
            assertEquals(3, CopperChests.stage(lvl().getBlockEntity(far)));
            assertTrue(CopperChests.waxed(lvl().getBlockEntity(far)));
            PixelmonEntity g = golemsAt(far).get(0);
            assertEquals(3, CopperGolem.stage(g));
            assertTrue(CopperGolem.waxed(g));
            assertNull(CopperGolem.builder(g));
        } finally {
            bye(p);
        }
    }

    @Test
    void oneStagePerStepClampAtOxidizedAndWaxStopsAgeing() {
        BlockPos c = TestHost.area();
        // With 0.001 minutes, about 1.2 ticks, each 20-tick batch still raises a by only one
        // stage, 0 to 1 to 2. b starts at 2, reaches 3 and stays clamped there.
        TestHost.config("oxidation.golemMinutesMin", 0.001, "oxidation.golemMinutesMax", 0.001);
        PixelmonEntity a = spawn(c, "0 false false"), b = spawn(c.offset(5, 0, 0), "2 false false");
        TestHost.tick(20);
        assertEquals(1, CopperGolem.stage(a));
        assertEquals(3, CopperGolem.stage(b));
        TestHost.tick(20);
        assertEquals(2, CopperGolem.stage(a));
        assertEquals(3, CopperGolem.stage(b));

        // Back to a 60-tick countdown (0.05 minutes).
        TestHost.config("oxidation.golemMinutesMin", 0.05, "oxidation.golemMinutesMax", 0.05);
        BlockPos d = c.offset(0, 0, 8);
        ServerPlayer p = TestHost.player("Waxer8", d, 0);
        try {
            PixelmonEntity g = spawn(d, "0 false false");
            TestHost.tick(40);
            // 40 of the 60 ticks are used, so 20 remain.
            assertEquals(20, CopperGolem.oxidationTicksLeft(g));
            // Waxing sets the ticks left to -1, which stops ageing: 40 more ticks leave the golem
            // at stage 0.
            assertTrue(click(p, g, new ItemStack(Items.HONEYCOMB)));
            assertEquals(-1, CopperGolem.oxidationTicksLeft(g));
            TestHost.tick(40);
            assertEquals(0, CopperGolem.stage(g));
            // Unwaxing with the axe restarts the full countdown: after 20 ticks, 60 - 20 = 40
            // remain.
            assertTrue(click(p, g, new ItemStack(Items.IRON_AXE)));
            TestHost.tick(20);
            assertEquals(0, CopperGolem.stage(g));
            assertEquals(40, CopperGolem.oxidationTicksLeft(g));
        } finally {
            bye(p);
        }

        // A stage of 7 written straight into the golem's data is shown clamped to 3 by inspect.
        // The stage commands with 4 and -1 are both rejected.
        CopperGolem.data(a).putInt("stage", 7);
        CommandSourceStack con = console(a.blockPosition());
        TestHost.run(con, "coppergolett inspect");
        assertTrue(text(con.getFeedback()).contains("stage: 3 (oxidized)"), text(con.getFeedback()));
        TestHost.run(con, "coppergolett stage 4");
        TestHost.run(con, "coppergolett stage -1");
        assertEquals(2, con.getFailures().size());
    }

    @Test
    void clicksThatChangeNothingAndProtectedGolems() {
        BlockPos c = TestHost.area();
        ServerPlayer p = TestHost.player("Clicker9", c, 0);
        try {
            PixelmonEntity waxed = spawn(c, "1 true false");
            ItemStack comb = new ItemStack(Items.HONEYCOMB, 2);
            // Honeycomb on a golem that is already waxed is still cancelled but uses up no item.
            assertTrue(click(p, waxed, comb));
            assertEquals(2, comb.getCount());
            PixelmonEntity fresh = spawn(c.offset(4, 0, 0), "0 false false");
            ItemStack axe = new ItemStack(Items.IRON_AXE);
            // An axe on an unwaxed stage-0 golem has nothing to scrape, so it loses no durability.
            assertTrue(click(p, fresh, axe));
            assertEquals(0, CopperGolem.stage(fresh));
            assertEquals(0, axe.getDamageValue());
            // With axeTakesDamage off, the two clicks first unwax and then scrape stage 1 to 0,
            // and the axe takes no damage.
            TestHost.config("oxidation.axeTakesDamage", false);
            assertTrue(click(p, waxed, axe));
            assertTrue(click(p, waxed, axe));
            assertFalse(CopperGolem.waxed(waxed));
            assertEquals(0, CopperGolem.stage(waxed));
            assertEquals(0, axe.getDamageValue());

            BlockPos q = c.offset(-6, 0, 0);
            PixelmonEntity guarded = spawn(q, "1 false false");
            // A claim around q owned by someone else blocks waxing: the click is cancelled and
            // nothing changes. ACCESSOR trust on that claim is enough to allow it.
            var claim = StandInGriefDefender.running().createClaim(lvl(), q.offset(-2, -2, -2), q.offset(2, 3, 2),
                    UUID.randomUUID(), "Owner9", false);
            assertTrue(click(p, guarded, comb));
            assertFalse(CopperGolem.waxed(guarded));
            assertEquals(2, comb.getCount());
            claim.trust(p.getUUID(), TrustTypes.ACCESSOR);
            assertTrue(click(p, guarded, comb));
            assertTrue(CopperGolem.waxed(guarded));
            assertEquals(1, comb.getCount());
        } finally {
            bye(p);
        }
    }

    @Test
    void lightningOnWaxedOrWithDeoxidizingOffKeepsStage() {
        BlockPos c = TestHost.area();
        // The same bolt, never added to the world, is used for both strikes.
        var bolt = EntityType.LIGHTNING_BOLT.create(lvl());
        PixelmonEntity waxed = spawn(c, "3 true false");
        // A waxed golem keeps stage 3, though the event is still cancelled.
        assertTrue(NeoForge.EVENT_BUS.post(new EntityStruckByLightningEvent(waxed, bolt)).isCanceled());
        assertEquals(3, CopperGolem.stage(waxed));
        // With lightningDeoxidizes off, an unwaxed stage-2 golem is not reset either.
        TestHost.config("oxidation.lightningDeoxidizes", false);
        PixelmonEntity plain = spawn(c.offset(5, 0, 0), "2 false false");
        assertTrue(NeoForge.EVENT_BUS.post(new EntityStruckByLightningEvent(plain, bolt)).isCanceled());
        assertEquals(2, CopperGolem.stage(plain));
    }

    @Test
    void dropsOnlyOnceAndNotOnUnload() {
        BlockPos c = TestHost.area();
        PixelmonEntity g = spawn(c, "0");
        // Pixelmon's drop registry lists nothing for a golem before or after the kill, so it adds
        // nothing to the counts below.
        assertTrue(DropItemRegistry.getDropsForPokemon(g).isEmpty());
        CopperGolem.setCarried(g, new ItemStack(Items.DIAMOND, 2));
        // kill with no player still gives 3 or 4 ingots, unlike the battle damage case in
        // GolemJobsTest.
        g.kill();
        assertTrue(DropItemRegistry.getDropsForPokemon(g).isEmpty());
        TestHost.tick(25);
        assertEquals(2, count(c, Items.DIAMOND));
        int ingots = count(c, Items.COPPER_INGOT);
        assertTrue(ingots >= 3 && ingots <= 4, "ingots " + ingots);

        BlockPos d = c.offset(0, 0, 8);
        PixelmonEntity u = spawn(d, "0");
        CopperGolem.setCarried(u, new ItemStack(Items.STICK, 3));
        TestHost.tick(1);
        assertEquals(1, near(Display.ItemDisplay.class, d, 3).size());
        // Unloading drops nothing: no sticks land on the ground, the display is gone, and the
        // stack stays stored on the golem.
        u.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        TestHost.tick(1);
        assertEquals(0, count(d, Items.STICK));
        assertTrue(near(Display.ItemDisplay.class, d, 3).isEmpty());
        assertTrue(CopperGolem.carried(u).is(Items.STICK));
    }

    @Test
    void displayFollowsConfigAndStrayOrPreStopDisplaysAreRefused() {
        BlockPos c = TestHost.area();
        PixelmonEntity g = spawn(c, "0");
        CopperGolem.setCarried(g, new ItemStack(Items.DIAMOND));
        TestHost.tick(1);
        assertEquals(1, near(Display.ItemDisplay.class, c).size());
        // Turning showCarriedItem off removes the display on the next tick, and resetting the
        // config brings it back.
        TestHost.config("sorting.showCarriedItem", false);
        TestHost.tick(1);
        assertTrue(near(Display.ItemDisplay.class, c).isEmpty());
        TestHost.config();
        TestHost.tick(1);
        Display.ItemDisplay shown = near(Display.ItemDisplay.class, c).get(0);

        // A display that has the golem display tag but was not created by the mod is refused when
        // added.
        Display.ItemDisplay stray = EntityType.ITEM_DISPLAY.create(lvl());
        stray.addTag(GolemCarry.ENTITY_TAG);
        stray.moveTo(c.getX(), c.getY(), c.getZ(), 0, 0);
        assertFalse(lvl().addFreshEntity(stray));

        // After the server-stopped event, a tagged display that reuses a shown display's UUID, as
        // if reloaded from a saved chunk, is refused as well.
        shown.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(TestHost.start().server));
        Display.ItemDisplay reloaded = EntityType.ITEM_DISPLAY.create(lvl());
        reloaded.setUUID(shown.getUUID());
        reloaded.addTag(GolemCarry.ENTITY_TAG);
        assertFalse(lvl().addFreshEntity(reloaded));
    }
}
