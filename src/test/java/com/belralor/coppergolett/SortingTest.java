/*
 * Drives chest sorting by golems in a live level. Each test builds golems next to chests, fills
 * containers and switches the sorting debug log on with a console command. It then ticks until a
 * condition holds and checks item counts and the logged steps. trace cuts the shared log from a
 * remembered length down to one golem's step texts, and skips, LEG and DONE parse those texts.
 * Every golem and player built goes into static lists, so cleanUp can turn the log off, discard
 * them, remove the players and reset config.
 */
package com.belralor.coppergolett;

import static org.junit.jupiter.api.Assertions.*;

import com.belralor.coppergolett.feature.golem.CopperGolem;
import com.belralor.coppergolett.feature.sorting.Reservations;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SortingTest {
    static final List<PixelmonEntity> golems = new ArrayList<>();
    static final List<ServerPlayer> players = new ArrayList<>();

    static ServerLevel lvl() { return TestHost.level(); }

    /** A golem built as a player would: pumpkin on a copper block with the player close by. */
    static PixelmonEntity build(BlockPos base) {
        // The last player is reused while they are within 6 blocks of the base centre, since 36 is
        // 6 squared. Otherwise a new player named by list index is added 3 blocks north.
        if (players.isEmpty() || players.get(players.size() - 1).distanceToSqr(Vec3.atCenterOf(base)) > 36)
            players.add(TestHost.player("Sorter" + players.size(), base.offset(0, 0, -3), 0));
        lvl().setBlock(base, Blocks.COPPER_BLOCK.defaultBlockState(), 3);
        lvl().setBlock(base.above(), Blocks.CARVED_PUMPKIN.defaultBlockState(), 3);
        // get(0) throws if placing the pumpkin did not form a golem.
        PixelmonEntity g = lvl().getEntitiesOfClass(PixelmonEntity.class, new AABB(base).inflate(1.5), CopperGolem::is).get(0);
        golems.add(g);
        return g;
    }

    static Container box(BlockPos p) { return (Container) lvl().getBlockEntity(p); }

    static Container chest(BlockPos p, ItemStack... items) {
        lvl().setBlock(p, Blocks.CHEST.defaultBlockState(), 3);
        Container c = box(p);
        for (int i = 0; i < items.length; i++) c.setItem(i, items[i]);
        return c;
    }

    /**
     * Twenty-seven stacks of 64, or 1728 items, fill every slot of a single chest.
     */
    static ItemStack[] full(Item item) {
        ItemStack[] s = new ItemStack[27];
        for (int i = 0; i < 27; i++) s[i] = new ItemStack(item, 64);
        return s;
    }

    static int count(Container c, Item item) {
        int n = 0;
        // Counts the item across all slots, so split stacks add up.
        for (int i = 0; i < c.getContainerSize(); i++) if (c.getItem(i).is(item)) n += c.getItem(i).getCount();
        return n;
    }

    static boolean tickUntil(int max, BooleanSupplier done) { return tickUntil(max, 1, done); }

    /**
     * The condition is checked before each batch of every ticks and once more after the loop. For
     * example, max 600 with every 10 gives up to 61 checks over 600 ticks.
     */
    static boolean tickUntil(int max, int every, BooleanSupplier done) {
        for (int i = 0; i < max; i += every) {
            if (done.getAsBoolean()) return true;
            TestHost.tick(every);
        }
        return done.getAsBoolean();
    }

    static CommandSourceStack console(BlockPos at) {
        return CommandSourceStack.console(TestHost.start().server).withPosition(Vec3.atCenterOf(at));
    }

    static String say(BlockPos at, String line) {
        CommandSourceStack src = console(at);
        TestHost.run(src, line);
        return (src.getFeedback() + " " + src.getFailures()).replaceAll("§.", "");
    }

    /** Debug lines of one golem logged since {@code from}. */
    static List<String> trace(int from, PixelmonEntity g) {
        List<String> out = new ArrayList<>();
        for (String l : TestHost.log().substring(from).split("\n"))
            if (l.contains("sort golem " + g.getUUID() + ": ")) out.add(l.substring(l.indexOf(": ", l.indexOf("sort golem")) + 2));
        return out;
    }

    static String at(BlockPos p) { return p.toShortString(); }

    @AfterEach
    void cleanUp() {
        // The debug log is switched off first, so the next test starts with it off.
        say(BlockPos.ZERO, "coppergolett debug sorting false");
        golems.forEach(PixelmonEntity::discard);
        golems.clear();
        players.forEach(p -> TestHost.start().server.getPlayerList().remove(p));
        players.clear();
        TestHost.config();
    }

    @Test
    void golemSortsItsHomeInLoadsAndTracesSteps() {
        TestHost.config("sorting.carryAmount", 8, "sorting.examineTicks", 10);
        BlockPos c = TestHost.area();
        PixelmonEntity g = build(c);
        Container home = box(c);
        home.setItem(0, new ItemStack(Items.COBBLESTONE, 20));
        home.setItem(1, new ItemStack(Items.DIRT, 5));
        Container cobble = chest(c.offset(5, 0, 0), new ItemStack(Items.COBBLESTONE, 1));
        Container empty = chest(c.offset(-9, 0, 2));
        int mark = TestHost.log().length();
        assertTrue(say(c, "coppergolett debug sorting true").contains("debug log on"));
        Vec3 start = g.position();
        List<Integer> loads = new ArrayList<>();
        int[] last = {0};
        boolean[] lid = {false};
        assertTrue(tickUntil(2000, () -> {
            // The |= keeps the flag once the lid has been seen open at any tick.
            lid[0] |= ((ChestBlockEntity) cobble).getOpenNess(0) > 0;
            int n = CopperGolem.carried(g).getCount();
            // A load is recorded only when the carried count rises, so putting items away adds
            // nothing. For example, 0 to 8 records 8.
            if (n > last[0]) loads.add(n);
            last[0] = n;
            return home.isEmpty() && n == 0;
        }));
        assertEquals(21, count(cobble, Items.COBBLESTONE));
        assertEquals(5, count(empty, Items.DIRT));
        assertEquals(0, count(empty, Items.COBBLESTONE));
        assertEquals(List.of(8, 8, 4, 5), loads);
        assertTrue(lid[0] && ((ChestBlockEntity) cobble).getOpenNess(0) == 0, "lid opened while examining, shut after");
        assertTrue(g.position().distanceTo(start) > 1, "the golem walked");
        List<String> steps = trace(mark, g);
        assertTrue(steps.contains("put 4 into " + at(c.offset(5, 0, 0)) + ", 0 left"), steps.toString());
        assertTrue(steps.stream().anyMatch(s -> s.startsWith("took 5 ") && s.endsWith("from " + at(c))), steps.toString());
        say(c, "coppergolett debug sorting false");
        // After the log is switched off, 200 more ticks must add no lines for this golem.
        int off = TestHost.log().length();
        TestHost.tick(200);
        assertEquals(List.of(), trace(off, g));
    }

    @Test
    void destinationChoicePrefersChestsWithTheItemAndPassesLeftoversOn() {
        TestHost.config("sorting.carryAmount", 8, "sorting.examineTicks", 10, "sorting.preferChestsWithItem", true);
        BlockPos c = TestHost.area();
        PixelmonEntity g = build(c);
        Container home = box(c);
        home.setItem(0, new ItemStack(Items.COBBLESTONE, 8));
        home.setItem(1, new ItemStack(Items.DIRT, 4));
        Container empty = chest(c.offset(0, 0, 3));
        ItemStack[] nearlyFull = full(Items.COBBLESTONE);
        nearlyFull[26] = new ItemStack(Items.COBBLESTONE, 61);
        Container small = chest(c.offset(5, 0, 0), nearlyFull);
        Container far = chest(c.offset(-9, 0, 0), new ItemStack(Items.COBBLESTONE, 1));
        assertTrue(tickUntil(2000, () -> home.isEmpty() && CopperGolem.carried(g).isEmpty()));
        assertEquals(27 * 64, count(small, Items.COBBLESTONE));
        assertEquals(6, count(far, Items.COBBLESTONE));
        assertEquals(0, count(empty, Items.COBBLESTONE));
        assertEquals(4, count(empty, Items.DIRT));
    }

    @Test
    void sourcesAreHomeFirstThenOtherCopperChestsSkippingKindsNoChestTakes() {
        TestHost.config("sorting.examineTicks", 10, "sorting.carryAmount", 4);
        BlockPos c = TestHost.area();
        BlockPos other = c.offset(11, 0, 0);
        build(other).discard();
        PixelmonEntity g = build(c);
        box(c).setItem(0, new ItemStack(Items.DIRT, 5));
        box(c).setItem(1, new ItemStack(Items.COBBLESTONE, 8));
        box(other).setItem(0, new ItemStack(Items.COBBLESTONE, 4));
        Container dest = chest(c.offset(8, 0, 0), new ItemStack(Items.COBBLESTONE, 1));
        Container stoneFull = chest(c.offset(0, 0, 5), full(Items.STONE));
        int mark = TestHost.log().length();
        say(c, "coppergolett debug sorting true");
        assertTrue(tickUntil(1500, () -> count(dest, Items.COBBLESTONE) == 13));
        TestHost.tick(200);
        List<String> took = trace(mark, g).stream().filter(s -> s.startsWith("took")).map(s -> s.substring(s.lastIndexOf("from "))).toList();
        assertEquals(List.of("from " + at(c), "from " + at(c), "from " + at(other)), took);
        assertEquals(5, count(box(c), Items.DIRT));
        assertEquals(27 * 64, count(stoneFull, Items.STONE));
    }

    @Test
    void undeliverableItemsStayOrGoBackAndWaitTheirCooldown() {
        TestHost.config("sorting.examineTicks", 10, "sorting.undeliverableCooldownSeconds", 20,
                "sorting.skipObviousMismatches", false, "sorting.giveUpAfter", 2);
        // b: the destination fills while the golem walks; c: two nearer chests refuse the dirt,
        // the farther empty one is never reached.
        BlockPos b = TestHost.area(), c = TestHost.area();
        PixelmonEntity gb = build(b), gc = build(c);
        box(b).setItem(0, new ItemStack(Items.COBBLESTONE, 8));
        Container dest = chest(b.offset(8, 0, 0), new ItemStack(Items.COBBLESTONE, 1));
        box(c).setItem(0, new ItemStack(Items.DIRT, 5));
        chest(c.offset(3, 0, 0), new ItemStack(Items.STONE, 1));
        chest(c.offset(0, 0, 6), new ItemStack(Items.STONE, 1));
        Container farEmpty = chest(c.offset(-10, 0, 0));
        int mark = TestHost.log().length();
        say(b, "coppergolett debug sorting true");

        // Once golem b is carrying, the destination is filled with stone. That forces the load
        // back home, and all 8 cobblestone must return.
        assertTrue(tickUntil(400, () -> !CopperGolem.carried(gb).isEmpty()));
        for (int i = 0; i < 27; i++) dest.setItem(i, new ItemStack(Items.STONE, 64));
        assertTrue(tickUntil(400, () -> count(box(b), Items.COBBLESTONE) == 8 && CopperGolem.carried(gb).isEmpty()));
        dest.clearContent();
        dest.setItem(0, new ItemStack(Items.COBBLESTONE, 1));
        // 300 ticks is 15 s, short of the 20 s cooldown, so the cobblestone must not be picked up
        // again yet.
        TestHost.tick(300);
        assertEquals(8, count(box(b), Items.COBBLESTONE), "taken again before the cooldown");
        assertTrue(CopperGolem.carried(gb).isEmpty());
        assertTrue(tickUntil(400, () -> count(dest, Items.COBBLESTONE) == 9));

        // The 5 dirt are counted across home and the golem's hands, because a load may still be in
        // transit.
        assertEquals(5, count(box(c), Items.DIRT) + CopperGolem.carried(gc).getCount());
        assertTrue(farEmpty.isEmpty());
        List<String> steps = trace(mark, gc);
        assertTrue(steps.contains("giving up on minecraft:dirt after 2 misses"), steps.toString());
        assertTrue(steps.stream().anyMatch(s -> s.startsWith("returned 5 ")), steps.toString());
    }

    /**
     * Captures the position and the number of seconds from a skip step.
     */
    static final Pattern SKIP = Pattern.compile("skipping (.+) for (\\d+)s");

    @Test
    void walledChestIsSkippedWithDoublingBackOffUntilForgotten() {
        TestHost.config("sorting.examineTicks", 10, "sorting.undeliverableCooldownSeconds", 5);
        BlockPos c = TestHost.area();
        PixelmonEntity g = build(c);
        box(c).setItem(0, new ItemStack(Items.COBBLESTONE, 4));
        box(c).setItem(1, new ItemStack(Items.DIRT, 4));
        BlockPos w = c.offset(6, 0, 0);
        chest(w);
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                for (int dy = 0; dy <= 1; dy++)
                    if (dx != 0 || dz != 0 || dy != 0) lvl().setBlock(w.offset(dx, dy, dz), Blocks.STONE.defaultBlockState(), 3);
        int mark = TestHost.log().length();
        say(c, "coppergolett debug sorting true");
        // the cobblestone fails on the walled chest and goes back; the dirt is then never tried
        assertTrue(tickUntil(600, 10, () -> trace(mark, g).stream().anyMatch(s -> s.startsWith("returned 4 "))));
        boolean[] dirt = {false};
        // The result is ignored on purpose: the full 600 ticks run unless dirt is ever seen
        // carried.
        tickUntil(600, () -> dirt[0] |= CopperGolem.carried(g).is(Items.DIRT));
        assertFalse(dirt[0], "a remembered unreachable chest was planned for");
        assertTrue(box(w).isEmpty());
        assertTrue(say(c, "coppergolett inspect").contains("unreachable: 1"));
        assertEquals(List.of(at(w) + "=120"), skips(mark, g));

        // A retry of 0.05 minutes is 3 s, with a cap of 0.15 minutes, or 9 s. After forget, the
        // skips double 3, 6, then 12 capped to 9, and stay at 9.
        TestHost.config("sorting.examineTicks", 10, "sorting.undeliverableCooldownSeconds", 5,
                "sorting.unreachableRetryMinutes", 0.05, "sorting.unreachableRetryMaxMinutes", 0.15);
        int forgot = TestHost.log().length();
        assertTrue(say(c, "coppergolett debug forget").contains("Cleared"));
        assertTrue(say(c, "coppergolett inspect").contains("unreachable: 0"));
        assertTrue(tickUntil(2000, 20, () -> skips(forgot, g).size() >= 4));
        assertEquals(List.of(at(w) + "=3", at(w) + "=6", at(w) + "=9", at(w) + "=9"), skips(forgot, g).subList(0, 4));
        assertTrue(box(w).isEmpty());
    }

    static List<String> skips(int from, PixelmonEntity g) {
        List<String> out = new ArrayList<>();
        for (String s : trace(from, g)) {
            Matcher m = SKIP.matcher(s);
            if (m.matches()) out.add(m.group(1) + "=" + m.group(2));
        }
        return out;
    }

    /**
     * LEG takes the leg kind, such as TO_HOME, and the "x, y, z" target. DONE matches the steps
     * that end a visit to a position.
     */
    static final Pattern LEG = Pattern.compile("(TO_\\w+) \\S+ (-?\\d+, -?\\d+, -?\\d+)");
    static final Pattern DONE = Pattern.compile("(?:took .* from|put .* into|returned .* to) (-?\\d+, -?\\d+, -?\\d+).*|(-?\\d+, -?\\d+, -?\\d+) (?:no longer has|doesn't take).*");

    @Test
    void twoGolemsNeverShareAChestAndHoldsExpire() {
        TestHost.config("sorting.carryAmount", 4, "sorting.examineTicks", 30);
        BlockPos c = TestHost.area();
        PixelmonEntity g1 = build(c.offset(-3, 0, 0)), g2 = build(c.offset(3, 0, 0));
        box(c.offset(-3, 0, 0)).setItem(0, new ItemStack(Items.COBBLESTONE, 24));
        box(c.offset(3, 0, 0)).setItem(0, new ItemStack(Items.COBBLESTONE, 24));
        Container shared = chest(c.offset(0, 0, 5), new ItemStack(Items.COBBLESTONE, 1));
        int mark = TestHost.log().length();
        say(c, "coppergolett debug sorting true");
        assertTrue(tickUntil(3000, () -> count(shared, Items.COBBLESTONE) == 49));
        Map<UUID, String> open = new HashMap<>();
        int contended = 0;
        for (String l : TestHost.log().substring(mark).split("\n")) {
            PixelmonEntity g = l.contains(g1.getUUID().toString()) ? g1 : l.contains(g2.getUUID().toString()) ? g2 : null;
            if (g == null) continue;
            String step = l.substring(l.indexOf(": ", l.indexOf("sort golem")) + 2);
            Matcher leg = LEG.matcher(step), done = DONE.matcher(step);
            if (step.contains("reserved by another golem")) contended++;
            if (leg.matches()) {
                // Trips home map to null, so only chest targets are compared between the two
                // golems.
                String pos = leg.group(1).equals("TO_HOME") ? null : leg.group(2);
                UUID other = g == g1 ? g2.getUUID() : g1.getUUID();
                assertFalse(pos != null && pos.equals(open.get(other)), "both golems at " + pos);
                open.put(g.getUUID(), pos);
            } else if (done.matches()) {
                open.remove(g.getUUID());
            }
        }
        // At least one refusal logged as "reserved by another golem" shows that the two golems
        // really competed for the chest.
        assertTrue(contended > 0, "the golems never met");

        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        BlockPos p = c.offset(0, 0, 9);
        // a holds p for 40 ticks, and a release by b leaves that hold in place. After 39 ticks the
        // hold still blocks b but not its owner a, and it is gone on the 40th tick.
        Reservations.hold(lvl(), p, a, 40);
        Reservations.release(lvl(), p, b);
        TestHost.tick(39);
        assertTrue(Reservations.isHeldByOther(lvl(), p, b));
        assertFalse(Reservations.isHeldByOther(lvl(), p, a));
        TestHost.tick(1);
        assertFalse(Reservations.isHeldByOther(lvl(), p, b));
    }
}
