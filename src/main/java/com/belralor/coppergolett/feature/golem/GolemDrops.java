/*
 * Produces the death loot of a Copper Golem along two paths: deathDrops returns the ingots and
 * carried item to the caller, while pixelmonDrops returns the ingots and queues the carried item
 * as a ground drop. Both read and set the same "dead" flag in the golem's data, so whichever runs
 * first produces the loot and later calls return an empty list. dropped exposes that flag, and
 * ingots rolls the ingot count from the configured range.
 */
package com.belralor.coppergolett.feature.golem;

import com.belralor.coppergolett.config.GolemConfig;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Death drops of a Copper Golem: a random number of copper ingots plus the item it was carrying.
 */
public final class GolemDrops {

    private GolemDrops() {
    }

    /**
     * Death loot: the copper ingots when {@code ingots} is true, plus the carried item, which is taken off the golem.
     * Runs only once per golem via the "dead" flag.
     */
    public static List<ItemStack> deathDrops(PixelmonEntity golem, RandomSource random, boolean ingots) {
        List<ItemStack> out = new ArrayList<>();
        // Non-golems and golems already flagged get an empty list, and the flag is left unchanged.
        if (!CopperGolem.is(golem) || CopperGolem.data(golem).getBoolean("dead")) return out;
        // The flag is set before any loot is built, so a repeated call returns nothing.
        CopperGolem.data(golem).putBoolean("dead", true);

        if (ingots) {
            ItemStack ingotStack = ingots(random);
            if (!ingotStack.isEmpty()) out.add(ingotStack);
        }
        ItemStack carried = CopperGolem.carried(golem);
        if (!carried.isEmpty()) {
            // The carried stack is cleared before it is returned, so it stays on the golem in only
            // one place: the drop list.
            CopperGolem.setCarried(golem, ItemStack.EMPTY);
            out.add(carried);
        }
        return out;
    }

    /**
     * Death loot for a dead or dying golem: returns the copper ingots and queues the carried item as a ground drop
     * at the golem's position. Runs only once per golem via the "dead" flag.
     */
    public static List<ItemStack> pixelmonDrops(PixelmonEntity golem) {
        List<ItemStack> out = new ArrayList<>();
        // Unlike deathDrops, this checks that the golem is dead or dying instead of checking
        // CopperGolem.is.
        if (!golem.isDeadOrDying() || CopperGolem.data(golem).getBoolean("dead")) return out;
        CopperGolem.data(golem).putBoolean("dead", true);

        ItemStack ingotStack = ingots(golem.getRandom());
        if (!ingotStack.isEmpty()) out.add(ingotStack);
        ItemStack carried = CopperGolem.carried(golem);
        if (!carried.isEmpty()) {
            CopperGolem.setCarried(golem, ItemStack.EMPTY);
            // The carried item is not in the returned list; it is handed to GolemEvents to drop at
            // the golem's position.
            GolemEvents.queueDrop(golem.level(), golem.getX(), golem.getY(), golem.getZ(), carried);
        }
        return out;
    }

    /** Random copper ingot count between the configured min and max, empty when it comes out zero. */
    private static ItemStack ingots(RandomSource random) {
        GolemConfig.Snapshot cfg = GolemConfig.get();
        // Rolls uniformly from min to max inclusive: with min 1 and max 3, nextInt(3) gives 0..2,
        // so the count is 1..3. max must be at least min, because nextInt needs a positive bound.
        int count = cfg.ingotDropsMin() + random.nextInt(cfg.ingotDropsMax() - cfg.ingotDropsMin() + 1);
        // A roll of zero (possible when min is 0) gives EMPTY, which both callers skip.
        return count > 0 ? new ItemStack(Items.COPPER_INGOT, count) : ItemStack.EMPTY;
    }

    /** True when {@link #deathDrops} / {@link #pixelmonDrops} already dropped for this golem. */
    public static boolean dropped(PixelmonEntity golem) {
        // Reads the flag set by the first call to either drop method; a golem whose data lacks it
        // reads false.
        return CopperGolem.data(golem).getBoolean("dead");
    }
}
