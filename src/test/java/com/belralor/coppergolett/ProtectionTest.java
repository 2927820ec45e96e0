/*
 * Tests how a golem's chest use follows GriefDefender claims and the protection setting. build
 * sets a carved pumpkin on a copper block so that a golem forms, and keeps it in the golem field.
 * access runs a coppergolett subcommand as the player and returns feedback plus failures as plain
 * text. Both tests toggle whether griefdefender counts as loaded, stop or start the claim service
 * and create players. restore therefore undoes all of these in a fixed order after each test.
 */
package com.belralor.coppergolett;

import static org.junit.jupiter.api.Assertions.*;

import com.belralor.coppergolett.feature.golem.CopperGolem;
import com.griefdefender.api.claim.TrustTypes;
import com.griefdefender.standin.StandInGriefDefender;
import com.griefdefender.standin.StandInGriefDefender.BoxClaim;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProtectionTest {
    ServerPlayer player;
    PixelmonEntity golem;

    PixelmonEntity build(BlockPos base) {
        TestHost.level().setBlock(base, Blocks.COPPER_BLOCK.defaultBlockState(), 3);
        TestHost.level().setBlock(base.above(), Blocks.CARVED_PUMPKIN.defaultBlockState(), 3);
        // get(0) throws if no golem formed within 1.5 blocks of the copper block's box.
        return golem = TestHost.level().getEntitiesOfClass(PixelmonEntity.class, new AABB(base).inflate(1.5), CopperGolem::is).get(0);
    }

    static BoxClaim claim(BlockPos around, UUID owner, String name) {
        // The claim is a 3x3x3 box centred on the given point.
        return StandInGriefDefender.running().createClaim(TestHost.level(), around.offset(-1, -1, -1), around.offset(1, 1, 1), owner, name, false);
    }

    String access(String line) {
        CommandSourceStack src = CommandSourceStack.player(player);
        TestHost.run(src, "coppergolett " + line);
        // The regex removes each § sign together with the formatting character after it, so
        // assertions match plain wording.
        return (src.getFeedback() + " " + src.getFailures()).replaceAll("§.", "");
    }

    @AfterEach
    void restore() {
        ModList.get().setLoadedStandIn("griefdefender", true);
        StandInGriefDefender.start();
        if (golem != null) golem.discard();
        TestHost.start().server.getPlayerList().remove(player);
        TestHost.config();
    }

    @Test
    void golemUsesAClaimedChestOnlyWithItsBuildersContainerTrust() {
        TestHost.config("protection", "GRIEFDEFENDER", "sorting.examineTicks", 10);
        BlockPos c = TestHost.area();
        player = TestHost.player("Builder", c.offset(0, 0, -3), 0);
        build(c);
        Container home = (Container) TestHost.level().getBlockEntity(c);
        home.setItem(0, new ItemStack(Items.COBBLESTONE, 4));
        BlockPos d = c.offset(5, 0, 0);
        TestHost.level().setBlock(d, Blocks.CHEST.defaultBlockState(), 3);
        Container dest = (Container) TestHost.level().getBlockEntity(d);
        dest.setItem(0, new ItemStack(Items.COBBLESTONE, 1));
        BoxClaim claim = claim(d, UUID.randomUUID(), "Owner");
        TestHost.tick(300);
        assertEquals(1, dest.getItem(0).getCount());
        claim.trust(player.getUUID(), TrustTypes.ACCESSOR);
        TestHost.tick(300);
        assertEquals(1, dest.getItem(0).getCount());
        assertEquals(4, home.getItem(0).getCount());
        claim.trust(player.getUUID(), TrustTypes.CONTAINER);
        // Ticking one at a time for up to 600 ticks stops as soon as the delivery lands.
        for (int i = 0; i < 600 && dest.getItem(0).getCount() < 5; i++) TestHost.tick(1);
        assertEquals(5, dest.getItem(0).getCount());
        assertTrue(home.isEmpty());
    }

    @Test
    void accessCommandReportsEachProtectionBranch() throws InterruptedException {
        BlockPos c = TestHost.area();
        player = TestHost.player("Looker", c.offset(0, 0, -2), 2);
        // Yaw 0 faces +z and pitch 30 looks down, so from 1.5 blocks north the player faces the
        // chest at c, which the reply names as "check at".
        player.moveTo(c.getX() + 0.5, c.getY(), c.getZ() - 1.5, 0, 30);
        TestHost.level().setBlock(c, Blocks.CHEST.defaultBlockState(), 3);
        BoxClaim chestClaim = claim(c, UUID.randomUUID(), "Owner");
        BlockPos h = c.offset(-6, 0, 0);
        // The home claim belongs to the player, who also builds the golem 6 blocks west. Because
        // of this, "access golem" judges the chest by the builder's trust and by the home's claim.
        claim(h, player.getUUID(), "Looker");
        build(h);
        String at = "check at " + c.toShortString();

        String r = access("access");
        assertTrue(r.contains("GriefDefender " + at + " for you: denied: builder lacks container access in claim of Owner"), r);
        chestClaim.trust(player.getUUID(), TrustTypes.CONTAINER);
        assertTrue(access("access").contains("for you: allowed"));
        r = access("access golem");
        assertTrue(r.contains("home " + h.toShortString() + "): denied: outside the home chest's claim (claim of Owner)"), r);
        TestHost.config("requireSameClaimAsHome", false);
        assertTrue(access("access golem").contains("): allowed"));

        // Setting trust to NONE removes the friend's CONTAINER trust again before the protection
        // modes are switched.
        chestClaim.trust(player.getUUID(), TrustTypes.NONE);
        TestHost.config("protection", "NONE");
        assertTrue(access("access").contains("none " + at + " for you: allowed"));
        ModList.get().setLoadedStandIn("griefdefender", false);
        TestHost.config("protection", "AUTO");
        assertTrue(access("access").contains("none " + at + " for you: allowed"));
        TestHost.config("protection", "GRIEFDEFENDER");
        r = access("access");
        assertTrue(r.contains("denied: GriefDefender required but missing"), r);
        ModList.get().setLoadedStandIn("griefdefender", true);

        TestHost.config();
        assertTrue(access("access").contains("denied: builder lacks"));
        StandInGriefDefender.stop();
        r = access("access");
        // With default settings, a stopped service reports a failed check naming
        // IllegalStateException. Requiring GriefDefender instead reports that it is still
        // starting.
        assertTrue(r.contains("denied: GriefDefender check failed: IllegalStateException"), r);
        TestHost.config("protection", "GRIEFDEFENDER");
        r = access("access");
        assertTrue(r.contains("denied: GriefDefender is still starting"), r);
        StandInGriefDefender.start();
        // This is a real-time sleep of 5.1 s, not server ticks, taken after the restart and before
        // the final allowed check.
        Thread.sleep(5100);
        TestHost.config();
        r = access("access");
        assertTrue(r.contains("GriefDefender " + at + " for you: allowed"), r);
    }
}
