/*
 * Drives the copper golem feature through a running server from TestHost and checks its effects on
 * entities, items and stored data. Helpers spawn golems by command and turn them into statues with
 * a debug command. They also post built events for clicks, attacks, captures and evolution on the
 * buses the game itself uses, then read the results from nearby entities and persistent data.
 * Config changes made inside a test are reset after it by restore. Each test takes its own fresh
 * area from TestHost.area, so the 12-block searches in near see only that test's entities.
 */
package com.belralor.coppergolett;

import static org.junit.jupiter.api.Assertions.*;

import com.belralor.coppergolett.feature.golem.CopperGolem;
import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.events.EvolveEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.StatueEntity;
import com.pixelmonmod.pixelmon.entities.pokeballs.PokeBallEntity;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J22-J26 from their starts: statue countdown and player actions, capture, caught Golett, evolution, battles. */
class StatueCaptureTest {
    /**
     * Every simulated click and block placement is made with the main hand.
     */
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    /**
     * Player name counter shared by all tests in the JVM; it only rises, so no two players get the
     * same name.
     */
    static int players;

    @AfterEach
    void restore() {
        // Rewrites golem.json from defaults alone and reloads it, so settings a test changed
        // (catchable, timings, battleable) never carry into the next test.
        TestHost.config();
    }

    // ---- helpers, shared with PixelmonRulesTest ----

    static <T extends Entity> List<T> near(Class<T> c, BlockPos at) {
        // Searches a box reaching 12 blocks past the given block and skips removed entities; areas
        // lie 1000 blocks apart along x, so only the current test's entities fall inside.
        return TestHost.level().getEntitiesOfClass(c, new AABB(at).inflate(12), e -> !e.isRemoved());
    }

    static ServerPlayer player(BlockPos at, int perm) {
        // The pre-increment gives names statues1, statues2 and so on, one per call.
        return TestHost.player("statues" + ++players, at, perm);
    }

    /** Runs /coppergolett spawn as the player (builder) and returns the new golem. */
    static PixelmonEntity spawn(ServerPlayer p, String args) {
        // The list is taken before the command so the new golem can be told apart: it is the first
        // golem near the player that was not already there, and orElseThrow fails the test if the
        // command made none.
        List<PixelmonEntity> before = near(PixelmonEntity.class, p.blockPosition());
        TestHost.run(CommandSourceStack.player(p), "coppergolett spawn " + args);
        return near(PixelmonEntity.class, p.blockPosition()).stream()
                .filter(e -> CopperGolem.is(e) && !before.contains(e)).findFirst().orElseThrow();
    }

    static CommandSourceStack console(BlockPos at) {
        // The console source is placed at the bottom centre of the block, so commands that act
        // around their source act around that spot.
        return CommandSourceStack.console(TestHost.start().server).withPosition(bottom(at));
    }

    static StatueEntity petrify(PixelmonEntity g) {
        // After the debug command, the statue is picked by matching the UUID in its snapshot to
        // the golem's, not just by being nearby.
        TestHost.run(console(g.blockPosition()), "coppergolett debug petrify");
        return near(StatueEntity.class, g.blockPosition()).stream()
                .filter(s -> g.getUUID().equals(snapshot(s).getUUID("UUID"))).findFirst().orElseThrow();
    }

    static CompoundTag snapshot(StatueEntity s) {
        // The asserts read the golem's UUID from this compound, and its stage, builder and carry
        // entries under PersistentData/CopperGolett.
        return s.getPersistentData().getCompound("CopperGolettStatue");
    }

    static void hold(Player p, Item item) {
        // Sets the selected slot; AIR becomes ItemStack.EMPTY, so holding AIR means an empty hand.
        p.getInventory().setItem(p.getInventory().selected, item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item));
    }

    /** Posts on the bus its host posts it on; true when cancelled. */
    static boolean post(Event e) {
        // Capture and evolve events go on Pixelmon's bus and all others on NeoForge's; post hands
        // back the event, and the result is true only when it is cancellable and was cancelled, so
        // a non-cancellable event always gives false.
        return (e instanceof CaptureEvent || e instanceof EvolveEvent ? Pixelmon.EVENT_BUS : NeoForge.EVENT_BUS).post(e)
                instanceof ICancellableEvent c && c.isCanceled();
    }

    static Vec3 bottom(BlockPos pos) {
        // x and z go to the block centre and y stays at its floor; block (4, 64, -2) gives (4.5,
        // 64.0, -1.5).
        return new Vec3(pos.getX() + .5, pos.getY(), pos.getZ() + .5);
    }

    static boolean click(Player p, Entity target, Item held, boolean sneak) {
        // The held item and sneak state are set before posting, so handlers see both; the result
        // says whether a handler cancelled the interaction.
        hold(p, held);
        p.setShiftKeyDown(sneak);
        return post(new PlayerInteractEvent.EntityInteract(p, MAIN, target));
    }

    static boolean placeOn(Player p, BlockPos floor) {
        // The placement is a sneaking right-click on the floor's top face, which is why the placed
        // statue is expected on the block above the floor.
        p.setShiftKeyDown(true);
        return post(new PlayerInteractEvent.RightClickBlock(p, MAIN, floor,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false)));
    }

    static List<ItemStack> drops(BlockPos at) {
        return near(ItemEntity.class, at).stream().map(ItemEntity::getItem).toList();
    }

    /** Pixelmon's capture: StartCapture, SuccessfulCapture, then into the party; null when a step is cancelled. */
    static Pokemon capture(ServerPlayer p, PixelmonEntity g) {
        // StartCapture is posted first; || short-circuits, so SuccessfulCapture is never posted
        // once StartCapture is cancelled.
        Pokemon pk = g.getPokemon();
        PokeBallEntity ball = new PokeBallEntity(TestHost.level());
        if (post(new CaptureEvent.StartCapture(p, ball, pk)) || post(new CaptureEvent.SuccessfulCapture(p, ball, pk))) return null;
        // The entity is removed, and the same Pokemon object goes into the party, only after
        // neither event was cancelled; a cancelled capture leaves the golem in the world.
        g.discard();
        StorageProxy.getPartyNow(p).add(pk);
        return pk;
    }

    static Pokemon caught(ServerPlayer p, String spawnArgs) {
        // Capture is only allowed while catchable is on, so it is switched on for this one capture
        // and reset to defaults straight after; the result is still null if a handler cancels.
        TestHost.config("catchable", true);
        Pokemon pk = capture(p, spawn(p, spawnArgs));
        TestHost.config();
        return pk;
    }

    static CompoundTag caughtData(Pokemon pk) {
        return pk.getPersistentData().getCompound("CopperGolettCaught");
    }

    static void evolve(ServerPlayer p, Pokemon pk) {
        // A cancelled Pre stops here and leaves the species unchanged; otherwise the species
        // becomes Golurk before Post, so Post handlers see the evolved Pokemon.
        if (post(new EvolveEvent.Pre(p, pk))) return;
        pk.setSpecies(PixelmonSpecies.GOLURK.getValueUnsafe());
        Pixelmon.EVENT_BUS.post(new EvolveEvent.Post(p, pk));
    }

    static BattleController battle(BattleParticipant one, BattleParticipant two) {
        // A refused battle shows as null; a started one is ended at once so it does not keep
        // running across later ticks.
        BattleController bc = BattleRegistry.startBattle(new BattleParticipant[]{one}, new BattleParticipant[]{two});
        if (bc != null) bc.endBattle();
        return bc;
    }

    static void strike(Entity e) {
        // A real lightning bolt is added at the target's position, and three server ticks let it
        // act before the caller checks the result.
        Entity bolt = EntityType.LIGHTNING_BOLT.create(e.level());
        bolt.moveTo(e.getX(), e.getY(), e.getZ(), 0, 0);
        e.level().addFreshEntity(bolt);
        TestHost.tick(3);
    }

    // ---- one test per job ----

    @Test
    void statueCountdownPetrifiesStageThreeGolem() {
        // 0.01 minutes is 0.6 seconds, which is 12 ticks at 20 per second, so the 21 ticks below
        // outlast the countdown.
        TestHost.config("statue.minutesMin", 0.01, "statue.minutesMax", 0.01);
        ServerPlayer p = player(TestHost.area(), 2);
        PixelmonEntity g = spawn(p, "3");
        // The carried stack must not go into the statue's data; it drops as one item entity of
        // three honeycomb.
        CopperGolem.setCarried(g, new ItemStack(Items.HONEYCOMB, 3));
        TestHost.tick(21);
        assertTrue(g.isRemoved());
        List<StatueEntity> statues = near(StatueEntity.class, g.blockPosition());
        assertEquals(1, statues.size());
        StatueEntity s = statues.get(0);
        assertEquals(g.position(), s.position());
        CompoundTag snap = snapshot(s);
        assertEquals(g.getUUID(), snap.getUUID("UUID"));
        CompoundTag d = snap.getCompound("PersistentData").getCompound("CopperGolett");
        assertEquals(3, d.getInt("stage"));
        assertEquals(p.getUUID(), d.getUUID("builder"));
        assertFalse(d.contains("carry"));
        List<ItemStack> drops = drops(g.blockPosition());
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).is(Items.HONEYCOMB) && drops.get(0).getCount() == 3);
    }

    @Test
    void playersPoseStepPickUpPlaceAndReviveStatues() {
        BlockPos at = TestHost.area();
        ServerPlayer builder = player(at, 2), other = player(at.offset(3, 0, 0), 0);
        PixelmonEntity g = spawn(builder, "2 true");
        // The permission level drops to 0 after the spawn command, so the statue actions below
        // have to work for the builder without operator level.
        builder.setPermissionLevel(0);
        StatueEntity s = petrify(g);
        assertTrue(g.isRemoved());
        assertEquals(2, snapshot(s).getCompound("PersistentData").getCompound("CopperGolett").getInt("stage"));
        List<String> poses = new ArrayList<>();
        // Each empty-handed, non-sneaking click by the builder is cancelled and moves to the next
        // pose, and six clicks end on idle.
        for (int i = 0; i < 6; i++) {
            assertTrue(click(builder, s, Items.AIR, false));
            poses.add(s.getAnimation());
        }
        assertEquals(List.of("walk", "pose_standing", "pose_running", "pose_sitting", "pose_star", "idle"), poses);
        // An attack is cancelled and moves the frame on by one, wrapping at 40 (frame 39 goes to
        // 0); the statue stays alive.
        int frame = s.getAnimationFrame();
        assertTrue(post(new AttackEntityEvent(builder, s)));
        assertEquals((frame + 1) % 40, s.getAnimationFrame());
        assertTrue(s.isAlive());

        // Another player's sneaking click is cancelled but neither removes the statue nor gives an
        // item; the builder's takes it as a Pixelmon sprite item in the selected slot.
        assertTrue(click(other, s, Items.AIR, true));
        assertFalse(s.isRemoved());
        assertTrue(other.getInventory().items.stream().allMatch(ItemStack::isEmpty));
        assertTrue(click(builder, s, Items.AIR, true));
        assertTrue(s.isRemoved());
        ItemStack item = builder.getInventory().getSelected();
        assertTrue(item.is(com.pixelmonmod.pixelmon.init.registry.ItemRegistration.PIXELMON_SPRITE.value()));

        // The statue goes on the block above this floor and keeps the idle pose and the frame the
        // picked-up statue had; the builder's hand ends empty.
        BlockPos floor = at.offset(4, -1, 4);
        assertTrue(placeOn(builder, floor));
        assertTrue(builder.getInventory().getSelected().isEmpty());
        StatueEntity placed = near(StatueEntity.class, floor).stream().filter(e -> e != s).findFirst().orElseThrow();
        assertEquals(bottom(floor.above()), placed.position());
        assertEquals("idle", placed.getAnimation());
        assertEquals(s.getAnimationFrame(), placed.getAnimationFrame());

        // An axe click costs one point of durability and swaps the statue for a golem at the same
        // spot with a new UUID, the same stage and builder, and no wax.
        assertTrue(click(builder, placed, Items.IRON_AXE, false));
        assertTrue(placed.isRemoved());
        assertEquals(1, builder.getInventory().getSelected().getDamageValue());
        PixelmonEntity revived = near(PixelmonEntity.class, floor).stream().filter(CopperGolem::is).findFirst().orElseThrow();
        assertEquals(placed.position(), revived.position());
        assertNotEquals(g.getUUID(), revived.getUUID());
        assertEquals(2, CopperGolem.stage(revived));
        assertFalse(CopperGolem.waxed(revived));
        assertEquals(builder.getUUID(), CopperGolem.builder(revived));
    }

    @Test
    void captureNeedsCatchableAndMakesCopperGolett() {
        BlockPos at = TestHost.area();
        ServerPlayer p = player(at, 2);
        PixelmonEntity g = spawn(p, "2 true");
        CopperGolem.setCarried(g, new ItemStack(Items.HONEYCOMB, 2));
        Pokemon pk = g.getPokemon();
        // Spawned golems carry the uncatchable flag, and under default config the capture is
        // cancelled and the golem stays.
        assertTrue(pk.hasFlag("uncatchable"));
        assertNull(capture(p, g));
        assertFalse(g.isRemoved());
        TestHost.config("catchable", true);
        // With catchable on, the same Pokemon object is caught, renamed, no longer counted as a
        // golem, cleared of both flags, and its stage and wax are kept in the caught data.
        assertSame(pk, capture(p, g));
        assertEquals("Copper Golett", pk.getNickname().getString());
        assertFalse(CopperGolem.is(pk));
        assertTrue(!pk.hasFlag("uncatchable") && !pk.hasFlag("unbattleable"));
        assertEquals(2, caughtData(pk).getInt("stage"));
        assertTrue(caughtData(pk).getBoolean("waxed"));
        // The two carried honeycomb appear a tick later as one stack of two.
        TestHost.tick(1);
        List<ItemStack> drops = drops(at);
        assertEquals(1, drops.size());
        assertEquals(2, drops.get(0).getCount());
    }

    @Test
    void caughtGolettAgesInPartyAndOnlyOwnerWaxesIt() {
        BlockPos at = TestHost.area();
        ServerPlayer owner = player(at, 2), other = player(at.offset(2, 0, 0), 0);
        Pokemon pk = caught(owner, "1");
        // Aging takes 12 ticks, so the 20 ticks cover one step and the party Golett goes from
        // stage 1 to 2, which shows as the weathered form once it is sent out.
        TestHost.config("oxidation.golemMinutesMin", 0.01, "oxidation.golemMinutesMax", 0.01);
        TestHost.tick(20);
        assertEquals(2, caughtData(pk).getInt("stage"));
        PixelmonEntity out = pk.getOrSpawnPixelmon(TestHost.level(), at.getX() + .5, at.getY(), at.getZ() + 2.5);
        assertEquals("weathered", out.getPokemon().getForm().getName());
        // Honeycomb from another player is not cancelled and leaves the Golett unwaxed; the
        // owner's is cancelled, waxes it and uses up the honeycomb, and while waxed the next 20
        // ticks bring no aging.
        assertFalse(click(other, out, Items.HONEYCOMB, false));
        assertFalse(caughtData(pk).getBoolean("waxed"));
        assertTrue(click(owner, out, Items.HONEYCOMB, false));
        assertTrue(caughtData(pk).getBoolean("waxed"));
        assertTrue(owner.getInventory().getSelected().isEmpty());
        TestHost.tick(20);
        assertEquals(2, caughtData(pk).getInt("stage"));
        // Defaults come back before the axe clicks, so no aging happens between them: the first
        // click removes the wax, the second scrapes one stage back to exposed.
        TestHost.config();
        assertTrue(click(owner, out, Items.IRON_AXE, false));
        assertFalse(caughtData(pk).getBoolean("waxed"));
        assertTrue(click(owner, out, Items.IRON_AXE, false));
        assertEquals(1, caughtData(pk).getInt("stage"));
        assertEquals("exposed", out.getPokemon().getForm().getName());
        strike(out);
        assertEquals(0, caughtData(pk).getInt("stage"));
    }

    @Test
    void evolutionRenamesOnlyTheGivenNickname() {
        ServerPlayer p = player(TestHost.area(), 2);
        // Both start at stage 0; only the Golett that kept the name given on capture becomes
        // Copper Golurk, and a player's own nickname is left alone.
        Pokemon named = caught(p, "0"), renamed = caught(p, "0");
        renamed.setNickname("Rusty");
        evolve(p, named);
        evolve(p, renamed);
        assertEquals("Golurk", named.getSpecies().getName());
        assertEquals("Copper Golurk", named.getNickname().getString());
        assertEquals("Rusty", renamed.getNickname().getString());
    }

    @Test
    void battleWithGolemNeedsBattleable() {
        BlockPos at = TestHost.area();
        ServerPlayer p = player(at, 2);
        PixelmonEntity g = spawn(p, "0");
        Pokemon mine = caught(p, "0");
        // Under defaults the wild golem cannot be battled and startBattle gives null; with
        // battleable on a battle starts.
        assertNull(battle(new PlayerParticipant(p, mine), new WildPixelmonParticipant(g)));
        TestHost.config("battleable", true);
        assertNotNull(battle(new PlayerParticipant(p, mine), new WildPixelmonParticipant(g)));
    }
}
