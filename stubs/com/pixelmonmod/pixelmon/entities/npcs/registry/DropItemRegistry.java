// Stand-in for Pixelmon's DropItemRegistry: the drop lookup for a defeated Pokemon (no drop tables here).
package com.pixelmonmod.pixelmon.entities.npcs.registry;

import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractHoldsItemsEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class DropItemRegistry {
    public static List<ItemStack> getDropsForPokemon(AbstractHoldsItemsEntity pokemon) {
        return new ArrayList<>();
    }
}
