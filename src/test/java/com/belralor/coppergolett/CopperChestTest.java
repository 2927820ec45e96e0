/*
 * Exercises copper chests from the outside: console and player commands, block placement,
 * right-click events, lightning bolts, breaking and explosions, and server ticks. It also supplies
 * package-wide static helpers that CopperChestRulesTest imports. These helpers aim a player at a
 * block before a command, place the held stack, post click and break events, and read results.
 * Results come from the chest's "coppergolett" custom-data tag and from the item displays tagged
 * as chest overlays, looked up by their persistent chest key. The players counter is the only
 * state the helpers share, and it gives each created player a new name.
 */
package com.belralor.coppergolett;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J17-J21: copper chests from their starts (commands, placement, clicks, lightning, breaking, ticks). */
class CopperChestTest {
    /**
     * Never reset, so names stay unique across every test that calls player() in this run.
     */
    private static int players;

    @AfterEach
    void restoreConfig() {
        TestHost.config();
    }

    static ServerLevel level() {
        return TestHost.level();
    }

    static CommandSourceStack console() {
        return CommandSourceStack.console(TestHost.start().server);
    }

    /** An op player at {@code at}, facing south, holding {@code chests} copper chests given by the console. */
    static ServerPlayer player(BlockPos at, int chests) {
        // When chests is 0 no give command is sent, so the player starts with an empty hand.
        ServerPlayer p = TestHost.player("Chester" + ++players, at, 2);
        if (chests > 0) run(console(), "coppergolett give chest " + p.getName().getString() + " " + chests);
        return p;
    }

    /** Runs the line; all replies, failures marked "FAIL ", colour codes dropped. */
    static String run(CommandSourceStack src, String line) {
        // Both lists are cleared first because the same source can be reused. A reply is marked
        // FAIL when it is also found in the failures list.
        src.getFeedback().clear();
        src.getFailures().clear();
        TestHost.run(src, line);
        StringBuilder b = new StringBuilder();
        for (Component c : src.getFeedback()) b.append(src.getFailures().contains(c) ? "FAIL " : "").append(c.getString()).append('\n');
        // Drops each section sign together with the character after it, which removes the
        // formatting codes from the text.
        return b.toString().replaceAll("§.", "");
    }

    static String run(ServerPlayer p, BlockPos lookAt, String line) {
        Vec3 d = Vec3.atCenterOf(lookAt).subtract(p.getEyePosition());
        // The yaw comes from atan2(-dx, dz). A target due south (dx 0, dz > 0) gives 0, and a
        // target due east (dx > 0, dz 0) gives -90.
        p.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        // The pitch is the negated elevation angle, so a target below the eyes gives a positive
        // pitch (looking down). The player-sourced commands use this look direction to pick the
        // chest.
        p.setXRot((float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        return run(CommandSourceStack.player(p), line);
    }

    /** The player uses the held stack on the top of the block below {@code pos}, as the host places blocks. */
    static void place(ServerPlayer p, BlockPos pos) {
        // The hit is on the centre of the top face of the block below, so the held item places its
        // block into pos.
        p.getMainHandItem().useOn(new UseOnContext(p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, -0.5, 0), Direction.UP, pos.below(), false)));
    }

    /** Right-clicks the block with {@code item} in hand; true when the mod took the click (the chest would not open). */
    static boolean click(ServerPlayer p, BlockPos pos, ItemStack item) {
        ItemStack held = p.getMainHandItem();
        p.setItemInHand(InteractionHand.MAIN_HAND, item);
        // The very stack passed in is put in the hand. Count and damage changes therefore show on
        // the caller's stack, and the earlier held stack is put back afterwards.
        boolean taken = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false))).isCanceled();
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        return taken;
    }

    static void strike(BlockPos pos) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level());
        bolt.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        level().addFreshEntity(bolt);
    }

    static void breakAs(ServerPlayer p, BlockPos pos) {
        // The break event is posted first, and the block is destroyed with drops only when no
        // handler cancels the event.
        if (!NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level(), pos, level().getBlockState(pos), p)).isCanceled())
            level().destroyBlock(pos, true, p);
    }

    static CompoundTag data(ItemStack s) {
        CustomData d = s.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data gives a fresh empty tag, as does a tag without the
        // "coppergolett" key.
        return d == null ? new CompoundTag() : d.copyTag().getCompound("coppergolett");
    }

    static CompoundTag data(BlockPos pos) {
        CustomData d = chest(pos).components().get(DataComponents.CUSTOM_DATA);
        return d == null ? new CompoundTag() : d.copyTag().getCompound("coppergolett");
    }

    static ChestBlockEntity chest(BlockPos pos) {
        return (ChestBlockEntity) level().getBlockEntity(pos);
    }

    static ChestType type(BlockPos pos) {
        return level().getBlockState(pos).getValue(ChestBlock.TYPE);
    }

    /** The chest items dropped in the block at {@code pos}, taken out of the level. */
    static List<ItemStack> pickUp(BlockPos pos) {
        // Only chest items inside the block's box are taken. They are discarded so that a later
        // pickUp at the same spot does not find them again.
        List<ItemEntity> found = level().getEntitiesOfClass(ItemEntity.class, new AABB(pos), e -> e.getItem().is(Items.CHEST));
        found.forEach(ItemEntity::discard);
        return found.stream().map(ItemEntity::getItem).toList();
    }

    static List<Display.ItemDisplay> displays(BlockPos pos) {
        // The box is grown by one block around pos, and the filter keeps only overlay-tagged
        // displays whose stored chest key equals pos.asLong().
        return level().getEntitiesOfClass(Display.ItemDisplay.class, new AABB(pos).inflate(1),
                d -> d.getTags().contains("coppergolett.chest_overlay")
                        && d.getPersistentData().getCompound("coppergolett").getLong("chest") == pos.asLong());
    }

    static Display.ItemDisplay part(BlockPos pos, String part) {
        // orElseThrow makes the test fail when the named part is missing.
        return displays(pos).stream().filter(d -> d.getPersistentData().getCompound("coppergolett")
                .getString("part").equals(part)).findFirst().orElseThrow();
    }

    /** Model data of the body and lid displays: "body/lid". */
    static String models(BlockPos pos) {
        return model(part(pos, "body")) + "/" + model(part(pos, "lid"));
    }

    static int model(Display.ItemDisplay d) {
        return d.getItemStack().get(DataComponents.CUSTOM_MODEL_DATA).value();
    }

    /** How far the overlay lid is tilted up, in degrees. */
    static double lidAngle(BlockPos pos) {
        // The angle is measured between the lid's transformed up vector and world up. A y of 0
        // gives 90 degrees, and the clamp keeps rounding errors inside the domain of acos.
        Vector3f up = part(pos, "lid").getTransformation().getMatrix().transformDirection(new Vector3f(0, 1, 0));
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, up.y))));
    }

    @Test
    void j17CommandsGiveInspectAndStage() {
        // A fixed 2-minute ageing time makes the inspect text "2.0 min" predictable.
        TestHost.config("oxidation.chestMinutesMin", 2.0, "oxidation.chestMinutesMax", 2.0);
        BlockPos c = TestHost.area(), at = c.offset(0, 0, 2), named = c.offset(2, 0, 2);
        ServerPlayer p = player(c, 3);
        ItemStack s = p.getInventory().getItem(0);
        assertTrue(s.is(Items.CHEST) && s.getCount() == 3, s.toString());
        assertEquals("Copper Chest", s.getHoverName().getString());
        assertTrue(data(s).getBoolean("copper_chest"));
        assertEquals(7301001, s.get(DataComponents.CUSTOM_MODEL_DATA).value());
        // Without a target name, the give command needs a player source, so the console fails.
        assertEquals("FAIL A player is required to run this command here\n", run(console(), "coppergolett give chest"));

        place(p, at);
        // A chest that was just placed is not ageing yet; after 21 ticks its countdown reads 2.0
        // min.
        assertTrue(run(p, at, "coppergolett chests inspect").contains("stage 0 (copper), waxed false, next oxidation not ageing"));
        TestHost.tick(21);
        String out = run(p, at, "coppergolett chests inspect");
        assertTrue(out.contains("next oxidation 2.0 min"), out);
        run(p, at, "coppergolett chests stage 2 true");
        assertEquals("Waxed Weathered Copper Chest", chest(at).getCustomName().getString());
        assertTrue(data(at).getInt("stage") == 2 && data(at).getBoolean("waxed"));
        assertEquals("7301022/7301023", models(at));

        p.getMainHandItem().set(DataComponents.CUSTOM_NAME, Component.literal("Loot"));
        place(p, named);
        assertTrue(run(p, named, "coppergolett chests stage 1").contains("Chest set to stage 1."));
        assertEquals("Loot", chest(named).getCustomName().getString());
        assertEquals(1, data(named).getInt("stage"));

        // The countdown of a copper pair lives on one half; inspecting either half shows it.
        BlockPos pair = named.offset(1, 0, 0);
        place(p, pair);
        TestHost.tick(21);
        assertNotEquals(ChestType.SINGLE, type(pair));
        for (BlockPos half : List.of(named, pair)) {
            // The player is placed 1.5 blocks north of each half in turn, so that the aimed
            // command looks at that half.
            p.setPos(half.getX() + 0.5, half.getY(), half.getZ() - 1.5);
            out = run(p, half, "coppergolett chests inspect");
            assertTrue(out.contains(half.toShortString() + ", stage 0 (copper), waxed false, next oxidation 2.0 min"), out);
        }
    }

    @Test
    void j18BreakExplodeAndDoubleChests() {
        BlockPos c = TestHost.area(), a = c.offset(0, 0, 2), b = a.offset(1, 0, 0), plain = c.offset(0, 0, -2);
        ServerPlayer p = player(c, 3);
        place(p, a);
        // a is restaged to 2 and waxed before b joins it. Once paired, a reads stage 0 and both
        // halves read waxed.
        run(p, a, "coppergolett chests stage 2 true");
        place(p, b);
        TestHost.tick(1);
        assertEquals(ChestType.LEFT, type(a));
        assertEquals(ChestType.RIGHT, type(b));
        assertTrue(data(a).getInt("stage") == 0 && data(b).getBoolean("waxed") && data(a).getBoolean("waxed"));

        // A copper chest and a vanilla chest placed side by side join at placement and are split
        // to SINGLE one tick later.
        p.setYRot(180);
        place(p, plain.offset(1, 0, 0));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CHEST));
        place(p, plain);
        assertNotEquals(ChestType.SINGLE, type(plain));
        TestHost.tick(1);
        assertEquals(ChestType.SINGLE, type(plain));
        assertEquals(ChestType.SINGLE, type(plain.offset(1, 0, 0)));

        // The broken half drops an item with its stage, waxed flag and the matching name.
        run(p, b, "coppergolett chests stage 1 true");
        breakAs(p, b);
        ItemStack drop = pickUp(b).get(0);
        assertTrue(data(drop).getInt("stage") == 1 && data(drop).getBoolean("waxed"));
        assertEquals("Waxed Exposed Copper Chest", drop.getHoverName().getString());

        TestHost.tick(1);
        // The explosion removes the block and its two overlay displays; the drop keeps the copper
        // and waxed flags.
        assertEquals(2, displays(a).size());
        level().explode(null, a.getX() + 0.5, a.getY() + 0.5, a.getZ() + 0.5, 1, Level.ExplosionInteraction.BLOCK);
        assertTrue(level().getBlockState(a).isAir());
        assertTrue(displays(a).isEmpty());
        drop = pickUp(a).get(0);
        assertTrue(data(drop).getBoolean("copper_chest") && data(drop).getBoolean("waxed"));
    }

    @Test
    void j19WaxScrapeAndLightning() {
        BlockPos c = TestHost.area(), at = c.offset(0, 0, 2), far = c.offset(-3, 0, 0);
        ServerPlayer p = player(c, 2);
        place(p, at);
        place(p, far);
        run(p, at, "coppergolett chests stage 2");
        run(p, far, "coppergolett chests stage 3");
        ItemStack combs = new ItemStack(Items.HONEYCOMB, 2), axe = new ItemStack(Items.IRON_AXE);
        // Waxing takes one of the two combs.
        assertTrue(click(p, at, combs));
        assertTrue(data(at).getBoolean("waxed"));
        assertEquals(1, combs.getCount());
        // The first axe click only removes the wax; the second scrapes the stage from 2 to 1. Each
        // use adds 1 damage, for 2 in total.
        assertTrue(click(p, at, axe));
        assertTrue(!data(at).getBoolean("waxed") && data(at).getInt("stage") == 2);
        assertTrue(click(p, at, axe));
        assertEquals(1, data(at).getInt("stage"));
        assertEquals(2, axe.getDamageValue());

        // The strike is 2 blocks east of at and resets it to 0. far is 5 blocks west and 2 north
        // of the strike and keeps stage 3.
        strike(at.offset(2, 0, 0));
        assertEquals(0, data(at).getInt("stage"));
        assertEquals(3, data(far).getInt("stage"));
    }

    @Test
    void j20OverlaysDressAnimateSweepAndRepair() {
        BlockPos c = TestHost.area(), at = c.offset(0, 0, 2);
        ServerPlayer p = player(c, 1);
        place(p, at);
        // Overlays are added on a tick, not at placement.
        assertTrue(displays(at).isEmpty());
        TestHost.tick(1);
        assertEquals("7301002/7301003", models(at));
        assertEquals(0, lidAngle(at), 0.01);

        // The lid is partway open after 4 ticks and at 90 after 9. The vanilla openness stays 0,
        // and 9 ticks after the close the lid is back at 0.
        chest(at).startOpen(p);
        TestHost.tick(4);
        double mid = lidAngle(at);
        assertTrue(mid > 30 && mid < 89, "" + mid);
        TestHost.tick(5);
        assertEquals(90, lidAngle(at), 0.01);
        assertEquals(0, chest(at).getOpenNess(0));
        chest(at).stopOpen(p);
        TestHost.tick(9);
        assertEquals(0, lidAngle(at), 0.01);

        part(at, "lid").discard();
        // A chunk load event brings the missing lid back on the next tick, and so does the repair
        // command that queues loaded chunks.
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level().getChunkAt(at), false));
        TestHost.tick(1);
        assertEquals("7301002/7301003", models(at));
        part(at, "lid").discard();
        assertTrue(run(p, at, "coppergolett chests repair 1").matches("(?s).*Queued [1-9] loaded chunk.*"));
        TestHost.tick(1);
        assertEquals("7301002/7301003", models(at));

        // Right after the copper chest is swapped for a vanilla one, its two displays remain; 40
        // ticks later they have been removed.
        level().setBlock(at, Blocks.AIR.defaultBlockState(), 3);
        level().setBlock(at, Blocks.CHEST.defaultBlockState(), 3);
        assertEquals(2, displays(at).size());
        TestHost.tick(40);
        assertTrue(displays(at).isEmpty());
    }

    @Test
    void j21ChestsAgeOverTime() {
        TestHost.config("oxidation.chestMinutesMin", 0.05, "oxidation.chestMinutesMax", 0.05);
        BlockPos c = TestHost.area(), a = c.offset(0, 0, 2), single = c.offset(-2, 0, 2);
        ServerPlayer p = player(c, 3);
        place(p, a);
        place(p, a.offset(1, 0, 0));
        place(p, single);
        // At 60 ticks per step (0.05 minutes), 40 ticks leave stage 0, and 60 ticks in total bring
        // both the single chest and the pair to stage 1.
        TestHost.tick(40);
        assertEquals(0, data(single).getInt("stage"));
        TestHost.tick(20);
        assertEquals(1, data(single).getInt("stage"));
        assertEquals(1, data(a).getInt("stage"));
        assertEquals(1, data(a.offset(1, 0, 0)).getInt("stage"));
        assertEquals("7301012/7301013", models(single));
    }
}
