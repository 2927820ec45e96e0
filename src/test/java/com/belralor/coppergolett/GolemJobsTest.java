/*
 * Drives the copper golem features through the same entry points the server uses: console and
 * player commands, block placement, NeoForge event posts and world ticks. It then checks the
 * golem's state through CopperGolem and CopperChests. Shared helpers find entities in a box around
 * a block, spawn a golem by command and return the new one, and imitate a right-click by posting
 * an interact event. Any player a test creates is removed in a finally block so later tests never
 * see it. The config is reset after every test, so a test that changes settings does not depend on
 * the order the tests run in.
 */
package com.belralor.coppergolett;

import static org.junit.jupiter.api.Assertions.*;

import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.feature.copperchest.CopperChests;
import com.belralor.coppergolett.feature.golem.CopperGolem;
import com.belralor.coppergolett.feature.sorting.SortGoal;
import com.belralor.coppergolett.feature.statue.GolettModelPatches;
import com.pixelmonmod.pixelmon.ai.naivgator.ProxyPathNavigation;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.registries.PixelmonDamageTypes;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.StatueEntity;

import java.awt.Color;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Golem jobs J5-J14, each from where the host calls the mod. */
class GolemJobsTest {
    /**
     * The hand used by every simulated click, both to hold the item and to name the hand in the
     * posted event.
     */
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    /**
     * Runs TestHost.config() with no overrides after each test, so changed timings or modes do not
     * carry into the next test.
     */
    @AfterEach
    void restore() {
        TestHost.config();
    }

    static ServerLevel lvl() { return TestHost.level(); }

    /**
     * The default search reaches 16 blocks each way, which covers the few-block offsets the tests
     * use.
     */
    static <T extends Entity> List<T> near(Class<T> k, BlockPos c) {
        return near(k, c, 16);
    }

    /**
     * new AABB(c) is the one-block box at c, and inflate(r) grows it by r on every side, so r = 16
     * gives a 33-block cube. Removed entities are filtered out, so a killed or discarded golem or
     * display no longer counts.
     */
    static <T extends Entity> List<T> near(Class<T> k, BlockPos c, double r) {
        return lvl().getEntitiesOfClass(k, new AABB(c).inflate(r), e -> !e.isRemoved());
    }

    /**
     * Only Pixelmon entities that CopperGolem.is accepts are kept, so any other Pokemon nearby is
     * ignored.
     */
    static List<PixelmonEntity> golems(BlockPos c) {
        return near(PixelmonEntity.class, c).stream().filter(CopperGolem::is).toList();
    }

    /**
     * Puts the console source at the middle of block c, lowered half a block to the block's floor.
     * For example, c = (10, 64, 10) gives (10.5, 64.0, 10.5). Commands that spawn at the source or
     * look for the nearest golem then act at c.
     */
    static CommandSourceStack console(BlockPos c) {
        return CommandSourceStack.console(TestHost.start().server).withPosition(Vec3.atCenterOf(c).subtract(0, 0.5, 0));
    }

    /**
     * Takes a snapshot of the golems around c before the command runs and returns the first golem
     * that is not in it. orElseThrow fails the test if the command spawned nothing.
     */
    static PixelmonEntity spawn(BlockPos c, String args) {
        List<PixelmonEntity> before = golems(c);
        TestHost.run(console(c), "coppergolett spawn " + args);
        return golems(c).stream().filter(g -> !before.contains(g)).findFirst().orElseThrow();
    }

    /**
     * Joins the messages with newlines after removing each section sign and the character that
     * follows it, so colour codes such as §a do not break the contains checks.
     */
    static String text(List<Component> l) {
        return l.stream().map(m -> m.getString().replaceAll("\u00a7.", "")).collect(Collectors.joining("\n"));
    }

    /**
     * Puts the item in the main hand, then posts the entity-interact event a right-click would
     * post. The result is whether a listener cancelled the event.
     */
    static boolean click(Player p, Entity target, ItemStack held) {
        p.setItemInHand(MAIN, held);
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, MAIN, target)).isCanceled();
    }

    /**
     * Sums stack sizes rather than entities, so two dropped stacks of 2 diamonds count as 4.
     */
    static int count(BlockPos c, Item item) {
        return near(ItemEntity.class, c).stream().filter(i -> i.getItem().is(item)).mapToInt(i -> i.getItem().getCount()).sum();
    }

    /**
     * Flag 3 makes setBlock notify neighbours and send the change to clients. The base goes down
     * first because placing the head is what makes the pumpkin check the block under it for a
     * golem build.
     */
    static void place(BlockPos c, Block base, Block head) {
        lvl().setBlock(c, base.defaultBlockState(), 3);
        lvl().setBlock(c.above(), head.defaultBlockState().setValue(CarvedPumpkinBlock.FACING, Direction.EAST), 3);
    }

    /**
     * Returns the goal classes in priority order, lowest number first, so a test can compare the
     * exact goal list.
     */
    static List<Class<?>> goals(PixelmonEntity g) {
        return g.goalSelector.getAvailableGoals().stream().sorted((a, b) -> a.getPriority() - b.getPriority())
                .<Class<?>>map(w -> w.getGoal().getClass()).toList();
    }

    // J5
    @Test
    void pumpkinOnWeatheredCopperBuildsGolemWithChestHome() {
        BlockPos c = TestHost.area();
        ServerPlayer p = TestHost.player("Builder5", c.offset(4, 0, 0), 0);
        try {
            lvl().setBlock(c, Blocks.WEATHERED_COPPER.defaultBlockState(), 3);
            // Asks whether a lone weathered copper block is a valid pattern before any pumpkin has
            // been placed.
            assertTrue(((CarvedPumpkinBlock) Blocks.CARVED_PUMPKIN).canSpawnGolem(lvl(), c.above()));
            place(c, Blocks.WEATHERED_COPPER, Blocks.CARVED_PUMPKIN);
            // A successful build uses up the pumpkin and turns the base into a copper chest at
            // stage 2, the same stage as the weathered base and the golem.
            assertTrue(lvl().getBlockState(c.above()).isAir());
            assertTrue(lvl().getBlockState(c).is(Blocks.CHEST));
            assertTrue(CopperChests.isCopperChest(lvl().getBlockEntity(c)));
            assertEquals(2, CopperChests.stage(lvl().getBlockEntity(c)));
            List<PixelmonEntity> g = golems(c);
            assertEquals(1, g.size());
            assertEquals(2, CopperGolem.stage(g.get(0)));
            // The player four blocks away is recorded as builder. In GolemRulesTest, a build ten
            // blocks from the player records no builder.
            assertEquals(p.getUUID(), CopperGolem.builder(g.get(0)));
            assertEquals(c, CopperGolem.home(g.get(0)));
            // The golem stands on top of the chest: y = c.y + 0.5 + 0.375 = c.y + 0.875, which is
            // a chest's height.
            assertEquals(Vec3.atCenterOf(c).add(0, 0.375, 0), g.get(0).position());
        } finally {
            // Removing the player in finally keeps a failed assertion from leaving Builder5 online
            // for later tests.
            TestHost.start().server.getPlayerList().remove(p);
        }
    }

    // J6
    @Test
    void joiningGolemGetsSetupAndResetAiKeepsItsGoals() {
        BlockPos c = TestHost.area();
        PixelmonEntity g = spawn(c, "1");
        // A spawned golem is kept persistent, cannot despawn and has its nametag disabled.
        assertTrue(g.isPersistenceRequired());
        assertFalse(g.canDespawn);
        assertTrue(g.isDisableNametag());
        // Navigation is Pixelmon's proxy, and it wraps a plain ground navigator.
        assertTrue(((ProxyPathNavigation) g.getNavigation()).getProxiedNavigator() instanceof GroundPathNavigation);
        // Follow range is the sorting search radius plus 16, so a radius of 16 would give 32.
        assertEquals(GolemConfig.get().sorting().searchRadius() + 16.0, g.getAttributeValue(Attributes.FOLLOW_RANGE));
        // The SortGoal object is kept before resetAI so the next check can confirm that the same
        // instance is back, not just another SortGoal.
        WrappedGoal sort = g.goalSelector.getAvailableGoals().stream().filter(w -> w.getGoal() instanceof SortGoal).findFirst().orElseThrow();
        g.resetAI();
        assertTrue(g.goalSelector.getAvailableGoals().stream().anyMatch(w -> w.getGoal() == sort.getGoal()));
        // Exactly three goals remain, in this priority order.
        assertEquals(List.of(SortGoal.class, LookAtPlayerGoal.class, RandomLookAroundGoal.class), goals(g));
        // the chunk unloads and loads again: the entity is remade from the saved Pokemon and joins
        CompoundTag saved = g.getPokemon().writeToNBT(new CompoundTag(), g.registryAccess());
        g.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        Pokemon back = PokemonFactory.create(saved, lvl().registryAccess());
        PixelmonEntity again = new PixelmonEntity(lvl(), back);
        // Places the rebuilt entity at the block centre, on the floor, before it is added to the
        // world.
        again.moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5, 0, 0);
        assertTrue(lvl().addFreshEntity(again));
        assertFalse(again.canDespawn);
        assertTrue(again.isDisableNametag());
        assertEquals(List.of(SortGoal.class, LookAtPlayerGoal.class, RandomLookAroundGoal.class), goals(again));
        assertEquals(1, CopperGolem.stage(again));
        assertEquals(GolemConfig.get().sorting().searchRadius() + 16.0, again.getAttributeValue(Attributes.FOLLOW_RANGE));
    }

    // J7
    @Test
    void lookFollowsStageAndModeAndIsRelocked() {
        BlockPos c = TestHost.area();
        PixelmonEntity g = spawn(c, "1");
        // At stage 1 in the default visual mode, the Pokemon's form is the stage form and no
        // colour is set.
        assertSame(GolettModelPatches.stageForm(g.getPokemon().getSpecies(), 1), g.getPokemon().getForm());
        assertNull(g.getColor());
        // Tint mode replaces the stage form with a colour made from the stage-1 config tint, an
        // int read as a java.awt.Color.
        TestHost.run(console(c), "coppergolett visual tint");
        Color tint = new Color(GolemConfig.get().stage(1).tint());
        assertEquals(tint, g.getColor());
        assertFalse(GolettModelPatches.isStageForm(g.getPokemon().getForm()));
        // Clearing the colour by hand and then ticking 20 times shows that the mod puts the look
        // back on its own.
        g.setColor(null);
        TestHost.tick(20);
        assertEquals(tint, g.getColor());
        // Resetting the config leaves tint mode. After 20 ticks the colour is gone and the stage
        // form is back.
        TestHost.config();
        TestHost.tick(20);
        assertNull(g.getColor());
        assertSame(GolettModelPatches.stageForm(g.getPokemon().getSpecies(), 1), g.getPokemon().getForm());
    }

    // J8
    @Test
    void countdownRaisesStageWaxedDoesNotAge() {
        BlockPos c = TestHost.area();
        // 0.05 minutes is 3 seconds, or 60 ticks at 20 ticks a second. Setting it as both min and
        // max makes the countdown fixed.
        TestHost.config("oxidation.golemMinutesMin", 0.05, "oxidation.golemMinutesMax", 0.05);
        // After the stage come the waxed and shiny flags, as the inspect output in the command
        // test shows. The second golem is waxed.
        PixelmonEntity g = spawn(c, "1 false false");
        PixelmonEntity w = spawn(c.offset(6, 0, 0), "1 true false");
        TestHost.tick(40);
        assertEquals(1, CopperGolem.stage(g));
        assertTrue(CopperGolem.oxidationTicksLeft(g) > 0);
        // By tick 80 the 60-tick countdown has run out once, so the unwaxed golem goes up one
        // stage and the waxed one stays.
        TestHost.tick(40);
        assertEquals(2, CopperGolem.stage(g));
        assertEquals(1, CopperGolem.stage(w));
    }

    // J9
    @Test
    void honeycombWaxesAxeUnwaxesAndScrapesOtherClicksBlocked() {
        BlockPos c = TestHost.area();
        ServerPlayer p = TestHost.player("Waxer9", c.offset(1, 0, 0), 0);
        try {
            PixelmonEntity g = spawn(c, "2 false false");
            ItemStack comb = new ItemStack(Items.HONEYCOMB, 3);
            // Honeycomb waxes the golem and uses up one item: 3 becomes 2.
            assertTrue(click(p, g, comb));
            assertTrue(CopperGolem.waxed(g));
            assertEquals(2, comb.getCount());
            ItemStack axe = new ItemStack(Items.IRON_AXE);
            // The first axe click only removes the wax and costs one durability; the stage stays
            // at 2.
            assertTrue(click(p, g, axe));
            assertFalse(CopperGolem.waxed(g));
            assertEquals(2, CopperGolem.stage(g));
            assertEquals(1, axe.getDamageValue());
            // The second axe click, now on an unwaxed golem, scrapes one stage off, 2 to 1, and
            // costs one more durability.
            assertTrue(click(p, g, axe));
            assertEquals(1, CopperGolem.stage(g));
            assertEquals(2, axe.getDamageValue());
            // A stick and an empty hand are cancelled too, but a name tag click is let through.
            assertTrue(click(p, g, new ItemStack(Items.STICK)));
            assertTrue(click(p, g, ItemStack.EMPTY));
            assertFalse(click(p, g, new ItemStack(Items.NAME_TAG)));
            p.setItemInHand(MAIN, ItemStack.EMPTY);
            // The position-specific interact event follows the same rule: an empty hand is
            // cancelled, a name tag is not.
            assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(p, MAIN, g, Vec3.ZERO)).isCanceled());
            p.setItemInHand(MAIN, new ItemStack(Items.NAME_TAG));
            assertFalse(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(p, MAIN, g, Vec3.ZERO)).isCanceled());
        } finally {
            TestHost.start().server.getPlayerList().remove(p);
        }
    }

    // J10
    @Test
    void lightningShieldsAndResetsUnwaxedGolem() {
        BlockPos c = TestHost.area();
        PixelmonEntity g = spawn(c, "3 false false");
        // The bolt is only created to go into the event and is never added to the world.
        var bolt = EntityType.LIGHTNING_BOLT.create(lvl());
        // The strike is cancelled, and an unwaxed stage-3 golem is reset to stage 0.
        assertTrue(NeoForge.EVENT_BUS.post(new EntityStruckByLightningEvent(g, bolt)).isCanceled());
        assertEquals(0, CopperGolem.stage(g));
    }

    // J11
    @Test
    void carriedStackShowsOneDisplayUntilCleared() {
        BlockPos c = TestHost.area();
        PixelmonEntity g = spawn(c, "0");
        CopperGolem.setCarried(g, new ItemStack(Items.DIAMOND, 5));
        // A few ticks give the display entity time to appear.
        TestHost.tick(3);
        List<Display.ItemDisplay> shown = near(Display.ItemDisplay.class, c);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).getItemStack().is(Items.DIAMOND));
        // The display shows a single item whatever the carried count, and sits within 2 blocks of
        // the golem (squared distance under 4).
        assertEquals(1, shown.get(0).getItemStack().getCount());
        assertTrue(shown.get(0).distanceToSqr(g.getX(), g.getY(), g.getZ()) < 4);
        // An empty carried stack removes the display within one tick.
        CopperGolem.setCarried(g, ItemStack.EMPTY);
        TestHost.tick(1);
        assertTrue(near(Display.ItemDisplay.class, c).isEmpty());
    }

    // J12, J13
    @Test
    void deathsAndRemovalDropOnceAndCleanUp() {
        BlockPos c = TestHost.area();
        ServerPlayer p = TestHost.player("Killer12", c.offset(1, 0, 0), 0);
        try {
            PixelmonEntity g = spawn(c, "0");
            // One tick lets the carried display appear before the golem dies.
            CopperGolem.setCarried(g, new ItemStack(Items.DIAMOND, 2));
            TestHost.tick(1);
            // The attack event is posted by hand, the way a real player attack would post it,
            // before the lethal hurt.
            NeoForge.EVENT_BUS.post(new AttackEntityEvent(p, g));
            g.hurt(g.damageSources().playerAttack(p), 1000);
            // A player kill drops 3 or 4 copper ingots at once. They are counted before the 25
            // ticks that cover the 20-tick vanilla death delay.
            int ingots = count(c, Items.COPPER_INGOT);
            assertTrue(ingots >= 3 && ingots <= 4, "ingots " + ingots);
            TestHost.tick(25);
            assertTrue(g.isRemoved());
            // The ingot count does not change after removal, so ingots drop only once. The carried
            // diamonds drop as well, and the display and all goals are gone.
            assertEquals(ingots, count(c, Items.COPPER_INGOT));
            assertEquals(2, count(c, Items.DIAMOND));
            assertTrue(near(Display.ItemDisplay.class, c).isEmpty());
            assertTrue(g.goalSelector.getAvailableGoals().isEmpty());
        } finally {
            TestHost.start().server.getPlayerList().remove(p);
        }
        BlockPos b = TestHost.area();
        PixelmonEntity h = spawn(b, "0");
        CopperGolem.setCarried(h, new ItemStack(Items.DIAMOND, 3));
        // Battle damage with no attacker drops no ingots, but it still gives back the 3 carried
        // diamonds.
        h.hurt(h.damageSources().source(PixelmonDamageTypes.BATTLE_DAMAGE, null, null), 1000);
        TestHost.tick(25);
        assertTrue(h.isRemoved());
        assertEquals(0, count(b, Items.COPPER_INGOT));
        assertEquals(3, count(b, Items.DIAMOND));
        BlockPos d = TestHost.area();
        PixelmonEntity k = spawn(d, "0");
        CopperGolem.setCarried(k, new ItemStack(Items.DIAMOND, 4));
        TestHost.tick(1);
        // discard removes the golem without a death: no ingots, but the 4 carried diamonds still
        // drop and the display is cleared.
        k.discard();
        TestHost.tick(1);
        assertEquals(0, count(d, Items.COPPER_INGOT));
        assertEquals(4, count(d, Items.DIAMOND));
        assertTrue(near(Display.ItemDisplay.class, d).isEmpty());
    }

    // J14
    @Test
    void golemCommandsFromConsoleAndPlayer() {
        BlockPos c = TestHost.area();
        // A single console source is reused so the feedback and failures from every command
        // collect in it and are checked together at the end.
        CommandSourceStack con = console(c);
        // The order matters. spawn creates the golem that later commands find as nearest, inspect
        // runs before stage 3 so it still reports stage 1, and access fails because the console is
        // not a player.
        for (String line : List.of("spawn 1 true false", "inspect", "stage 3", "visual tint", "visual bogus",
                "debug sorting true", "debug sorting false", "debug forget", "access"))
            TestHost.run(con, "coppergolett " + line);
        String out = text(con.getFeedback()), fail = text(con.getFailures());
        assertTrue(out.contains("Spawned a exposed (waxed) Copper Golem."), out);
        assertTrue(out.contains("stage: 1 (exposed), waxed: true, shiny: false"), out);
        assertTrue(out.contains("goals: 3"), out);
        assertTrue(out.contains("Stage set to 3 (oxidized)."), out);
        // get(0) relies on the spawned golem being the only one near c.
        assertEquals(3, CopperGolem.stage(golems(c).get(0)));
        assertTrue(out.contains("Visual mode TINT applied to"), out);
        assertNotNull(golems(c).get(0).getColor());
        assertTrue(fail.contains("Unknown mode 'bogus'"), fail);
        assertTrue(out.contains("Sorting debug log on") && out.contains("Sorting debug log off"), out);
        assertTrue(out.contains("Cleared the nearest golem's unreachable-chest memory."), out);
        assertTrue(fail.contains("A player is required"), fail);

        BlockPos o = TestHost.area();
        // Op14 is created with 2 as the last argument and Guest14 with 0; both stand at o.
        ServerPlayer op = TestHost.player("Op14", o, 2), guest = TestHost.player("Guest14", o, 0);
        try {
            CommandSourceStack ps = CommandSourceStack.player(op), gs = CommandSourceStack.player(guest);
            // There is no golem near o yet, so stage fails with the 16-block message.
            TestHost.run(ps, "coppergolett stage 2");
            assertTrue(text(ps.getFailures()).contains("No Copper Golem within 16 blocks."), text(ps.getFailures()));
            // spawn 5 is outside the stage range 0 to 3 and fails. The guest's spawn fails too, so
            // no golem appears.
            TestHost.run(ps, "coppergolett spawn 5");
            TestHost.run(gs, "coppergolett spawn");
            // The op has two failures: the stage command and spawn 5.
            assertEquals(2, ps.getFailures().size(), text(ps.getFailures()));
            assertEquals(1, gs.getFailures().size());
            assertTrue(golems(o).isEmpty());
            TestHost.run(ps, "coppergolett spawn 2");
            assertEquals(op.getUUID(), CopperGolem.builder(golems(o).get(0)));
            // Pitch 90 makes the op look straight down, and the reported check position is the
            // block below o.
            op.moveTo(o.getX() + 0.5, o.getY(), o.getZ() + 0.5, 0, 90);
            TestHost.run(ps, "coppergolett access golem");
            assertTrue(text(ps.getFeedback()).contains("GriefDefender check at " + o.below().toShortString()
                    + " for nearest golem (builder " + op.getUUID()), text(ps.getFeedback()));
            // Petrify replaces the nearest golem with exactly one StatueEntity.
            TestHost.run(ps, "coppergolett debug petrify");
            assertTrue(text(ps.getFeedback()).contains("Turned the nearest golem into a statue."));
            assertTrue(golems(o).isEmpty());
            assertEquals(1, near(StatueEntity.class, o).size());
        } finally {
            TestHost.start().server.getPlayerList().remove(op);
            TestHost.start().server.getPlayerList().remove(guest);
        }
    }
}
