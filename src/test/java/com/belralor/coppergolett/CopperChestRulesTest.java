/*
 * Checks the edge rules of copper chests on a hosted server, using the static helpers of
 * CopperChestTest. It covers commands that must fail, right-clicks with axes and honeycomb,
 * lightning inside and outside a radius, drops and explosions, pairing with double chests turned
 * off, and timed ageing. Each test takes an area from TestHost, places chests with a player
 * holding copper chests, and sets config keys where needed. It then reads the "coppergolett"
 * custom data of the chest block to check the stage and waxed flags.
 */
package com.belralor.coppergolett;

import static com.belralor.coppergolett.CopperChestTest.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules the copper chest jobs rest on: command errors, click, lightning, drop, pairing, ageing and overlay rules. */
class CopperChestRulesTest {
    /**
     * Runs after each test, so that config keys set during one test do not carry into the next.
     */
    @AfterEach
    void restoreConfig() {
        TestHost.config();
    }

    @Test
    void commandErrorsAndPermissions() {
        BlockPos c = TestHost.area(), plain = c.offset(0, 0, 2), copper = c.offset(1, 0, -2);
        // player() passes 2 for this argument and is described as making an op player; user passes
        // 0, so its commands below run without op.
        ServerPlayer op = player(c, 1), user = TestHost.player("ChestUser", c.offset(3, 0, 0), 0);
        // The op holds a single copper chest, so this placement uses it up; the vanilla chest set
        // next goes into plain.
        place(op, copper);
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CHEST));
        place(op, plain);
        // The regex accepts text before the message, because run() keeps only the marked reply
        // text.
        assertTrue(run(op, plain, "coppergolett chests stage 1").matches("FAIL .*Look at a Copper Chest first.\n"));
        assertTrue(run(op, plain, "coppergolett chests inspect").matches("FAIL .*Look at a Copper Chest first.\n"));
        // data() returns a new empty tag when there is no custom data, so an empty result means
        // the failed commands wrote nothing.
        assertTrue(data(plain).isEmpty());
        // The test uses stages 0 to 3, and stage 4 is refused without changing the stored stage.
        assertTrue(run(op, copper, "coppergolett chests stage 4").startsWith("FAIL "));
        assertEquals(0, data(copper).getInt("stage"));
        assertTrue(run(op, c.offset(0, 0, 9), "coppergolett chests inspect").startsWith("FAIL "));

        // The non-op can neither restage a chest nor give one: its first slot stays empty and the
        // stage stays 0.
        assertTrue(run(user, copper, "coppergolett chests stage 3").startsWith("FAIL "));
        assertTrue(run(CommandSourceStack.player(user), "coppergolett give chest").startsWith("FAIL "));
        assertTrue(user.getInventory().getItem(0).isEmpty());
        assertEquals(0, data(copper).getInt("stage"));
        assertEquals("FAIL No player was found\n", run(console(), "coppergolett give chest Nobody 3"));
        // A count of 65 fails even for a player who exists.
        assertTrue(run(console(), "coppergolett give chest ChestUser 65").startsWith("FAIL "));

        assertTrue(run(CommandSourceStack.player(op), "coppergolett give chest").contains("Gave 1 Copper Chest(s) to 1 player(s)."));
        assertEquals("Copper Chest", op.getInventory().getItem(0).getHoverName().getString());
    }

    @Test
    void clickRules() {
        // Axe damage is turned off so that the zero-damage check after the scrape below holds.
        TestHost.config("oxidation.axeTakesDamage", false);
        BlockPos c = TestHost.area(), a = c.offset(0, 0, 2), b = a.offset(1, 0, 0), plain = c.offset(-2, 0, 0);
        ServerPlayer p = player(c, 2);
        place(p, a);
        place(p, b);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CHEST));
        place(p, plain);
        // One tick lets the new chests settle and get their overlay displays, which models() reads
        // at the end.
        TestHost.tick(1);
        ItemStack axe = new ItemStack(Items.IRON_AXE), combs = new ItemStack(Items.HONEYCOMB, 5);
        assertFalse(click(p, a, axe), "stage 0 unwaxed: nothing to scrape, the chest opens");
        assertFalse(click(p, a, new ItemStack(Items.STICK)));
        assertFalse(click(p, plain, combs));
        assertTrue(data(plain).isEmpty());

        // An event whose block use is denied must not wax the chest, even with honeycomb in hand.
        PlayerInteractEvent.RightClickBlock denied = new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, a,
                new BlockHitResult(Vec3.atCenterOf(a), Direction.UP, a, false));
        p.setItemInHand(InteractionHand.MAIN_HAND, combs);
        denied.setUseBlock(TriState.FALSE);
        NeoForge.EVENT_BUS.post(denied);
        assertFalse(data(a).getBoolean("waxed"));

        assertTrue(click(p, a, combs));
        assertTrue(data(a).getBoolean("waxed") && data(b).getBoolean("waxed"), "a honeycomb waxes both halves");
        assertFalse(click(p, b, combs), "already waxed: the honeycomb is kept");
        // 5 combs, less 1 for the first wax, with nothing taken by the refused second click,
        // leaves 4.
        assertEquals(4, combs.getCount());

        assertTrue(click(p, b, axe));
        assertFalse(data(a).getBoolean("waxed") || data(b).getBoolean("waxed"));
        // The halves are set to disagree, 3 and 1; scraping the half at 3 sets both to 2.
        run(p, a, "coppergolett chests stage 3");
        run(p, b, "coppergolett chests stage 1");
        assertTrue(click(p, a, axe));
        assertEquals(2, data(a).getInt("stage"));
        assertEquals(2, data(b).getInt("stage"), "the pair takes the clicked half's stage less one");
        assertEquals(0, axe.getDamageValue());
        assertEquals("7301024/7301025", models(a));
    }

    @Test
    void lightningRules() {
        BlockPos c = TestHost.area(), a = c.offset(0, 0, 3), b = a.offset(1, 0, 0), waxed = c.offset(-2, 0, 3);
        ServerPlayer p = player(c, 3);
        place(p, a);
        place(p, b);
        place(p, waxed);
        run(p, a, "coppergolett chests stage 2");
        run(p, b, "coppergolett chests stage 2");
        run(p, waxed, "coppergolett chests stage 2 true");
        // With deoxidizing off, a strike two blocks west leaves stage 2.
        TestHost.config("oxidation.lightningDeoxidizes", false);
        strike(a.offset(-2, 0, 0));
        assertEquals(2, data(a).getInt("stage"));
        // With radius 1, the strike one block west of a hits a at distance 1. b is 2 away and
        // waxed is 1 away. b still drops to 0 with its partner, and waxed keeps its stage.
        TestHost.config("oxidation.lightningChestRadius", 1);
        strike(a.offset(-1, 0, 0));
        assertEquals(0, data(a).getInt("stage"));
        assertEquals(0, data(b).getInt("stage"), "the partner goes with the struck half, even beyond the radius");
        assertEquals(2, data(waxed).getInt("stage"), "waxed chests keep their stage");
        run(p, a, "coppergolett chests stage 1");
        // A strike two blocks west is distance 2, outside radius 1, so a keeps stage 1.
        strike(a.offset(-2, 0, 0));
        assertEquals(1, data(a).getInt("stage"), "beyond the radius");
    }

    @Test
    void dropAndPairRules() {
        BlockPos c = TestHost.area(), named = c.offset(0, 0, 2), plain = c.offset(-3, 0, 2), kept = c.offset(3, 0, 2);
        ServerPlayer p = player(c, 2);
        place(p, kept);
        // The name is set on the held copper chest stack; after placing, restaging to 3 and
        // breaking, the dropped item carries both the name and the stage.
        p.getMainHandItem().set(DataComponents.CUSTOM_NAME, Component.literal("Loot"));
        place(p, named);
        run(p, named, "coppergolett chests stage 3");
        breakAs(p, named);
        ItemStack drop = pickUp(named).get(0);
        assertEquals("Loot", drop.getHoverName().getString());
        assertEquals(3, data(drop).getInt("stage"));

        // Two vanilla chests: one broken by hand and one blown up with block interaction, and
        // neither drop gains custom data.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CHEST, 2));
        place(p, plain);
        breakAs(p, plain);
        assertFalse(pickUp(plain).get(0).has(DataComponents.CUSTOM_DATA));
        place(p, plain);
        level().explode(null, plain.getX() + 0.5, plain.getY() + 0.5, plain.getZ() + 0.5, 1, Level.ExplosionInteraction.BLOCK);
        assertFalse(pickUp(plain).get(0).has(DataComponents.CUSTOM_DATA));

        // The tick before the blast gives kept its overlays; a blast of type NONE leaves the
        // chest's copper flag and both of its displays in place.
        TestHost.tick(1);
        level().explode(null, kept.getX() + 0.5, kept.getY() + 0.5, kept.getZ() + 0.5, 1, Level.ExplosionInteraction.NONE);
        TestHost.tick(1);
        assertTrue(data(kept).getBoolean("copper_chest"));
        assertEquals(2, displays(kept).size());

        // With copper double chests off, the two placed chests pair at first (LEFT) and are split
        // to SINGLE one tick later.
        TestHost.config("copperDoubleChests", false);
        BlockPos a = c.offset(0, 0, -2);
        ServerPlayer q = player(c, 2);
        place(q, a);
        place(q, a.offset(1, 0, 0));
        assertEquals(ChestType.LEFT, type(a));
        TestHost.tick(1);
        assertEquals(ChestType.SINGLE, type(a));
        assertEquals(ChestType.SINGLE, type(a.offset(1, 0, 0)));
        assertEquals("7301002/7301003", models(a));
    }

    @Test
    void ageingAndOverlayRules() {
        // 0.05 minutes is 3 seconds, that is 60 ticks at 20 ticks a second, so the 61-tick waits
        // below cover one ageing step.
        TestHost.config("oxidation.chestMinutesMin", 0.05, "oxidation.chestMinutesMax", 0.05);
        BlockPos c = TestHost.area(), waxed = c.offset(-2, 0, 2), last = c.offset(2, 0, 2), a = c.offset(0, 0, -2);
        ServerPlayer p = player(c, 4);
        place(p, waxed);
        place(p, last);
        run(p, waxed, "coppergolett chests stage 1 true");
        run(p, last, "coppergolett chests stage 3");
        p.setYRot(180);
        place(p, a);
        place(p, a.offset(1, 0, 0));
        TestHost.tick(1);
        assertEquals("7301006/7301007", models(a), "the right half of a pair facing south");
        assertEquals(a.getZ() + 0.5 - 0.4375, part(a, "lid").getZ(), 1e-6, "hinge at the back (north) side");

        // Two opens and one close leave one viewer.
        chest(a).startOpen(p);
        chest(a).startOpen(p);
        chest(a).stopOpen(p);
        TestHost.tick(10);
        assertEquals(90, lidAngle(a), 0.01, "one viewer left: the lid stays open");

        TestHost.tick(10);
        // After 20 ticks inspect shows a countdown in minutes; restaging clears it back to "not
        // ageing".
        assertTrue(run(p, a, "coppergolett chests inspect").contains(" min"));
        run(p, a, "coppergolett chests stage 2");
        assertTrue(run(p, a, "coppergolett chests inspect").contains("not ageing"), "a restage restarts the countdown");
        // While chests do not oxidize, 61 ticks pass with no change. After the config is set
        // again, the pair ages from its lower half. That half was never restaged and is at 0, so
        // both halves become 1. The waxed chest stays at 1 and the stage-3 chest stays at 3.
        TestHost.config("oxidation.chestsOxidize", false);
        TestHost.tick(61);
        assertEquals(2, data(a).getInt("stage"));
        TestHost.config("oxidation.chestMinutesMin", 0.05, "oxidation.chestMinutesMax", 0.05);
        TestHost.tick(61);
        assertEquals(1, data(a).getInt("stage"), "a pair that disagrees ages from its lower stage");
        assertEquals(1, data(a.offset(1, 0, 0)).getInt("stage"));
        assertEquals(1, data(waxed).getInt("stage"));
        assertEquals(3, data(last).getInt("stage"));
    }
}
