// Stand-in for Minecraft's net.minecraft.server.Bootstrap: makes sure the static blocks, items and components are registered.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class Bootstrap {
    private static volatile boolean isBootstrapped;

    private Bootstrap() {
    }

    public static void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        Object[] touch = {Blocks.AIR, Items.AIR, BlockEntityType.CHEST, DataComponents.CUSTOM_DATA, SoundEvents.COPPER_PLACE};
    }
}
