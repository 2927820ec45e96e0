// Stand-in for Pixelmon's ItemRegistration: the registered items the mod uses (sprite item, chisel).
package com.pixelmonmod.pixelmon.init.registry;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public class ItemRegistration {
    public static final Holder<Item> PIXELMON_SPRITE = register("pixelmon_sprite", new Item.Properties().stacksTo(1));
    public static final Holder<Item> CHISEL = register("chisel", new Item.Properties().stacksTo(1));

    private static Holder<Item> register(String name, Item.Properties properties) {
        return BuiltInRegistries.ITEM.wrapAsHolder(Registry.register(BuiltInRegistries.ITEM, "pixelmon:" + name, new Item(properties)));
    }
}
