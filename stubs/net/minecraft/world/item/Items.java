// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items the mod and the stand-in world use, registered by id.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers a few vanilla items under the default namespace when the class loads, naming block
 * items by their block's registry key; Minecraft registers every vanilla item, but only these
 * exist here.
 */
public final class Items {
    private Items() {
    }

    public static final Item AIR = block(Blocks.AIR);
    public static final Item STONE = block(Blocks.STONE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item IRON_BLOCK = block(Blocks.IRON_BLOCK);
    public static final Item SNOW_BLOCK = block(Blocks.SNOW_BLOCK);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item TRAPPED_CHEST = block(Blocks.TRAPPED_CHEST);
    public static final Item CARVED_PUMPKIN = block(Blocks.CARVED_PUMPKIN);
    public static final Item JACK_O_LANTERN = block(Blocks.JACK_O_LANTERN);
    public static final Item COPPER_BLOCK = block(Blocks.COPPER_BLOCK);
    public static final Item EXPOSED_COPPER = block(Blocks.EXPOSED_COPPER);
    public static final Item WEATHERED_COPPER = block(Blocks.WEATHERED_COPPER);
    public static final Item OXIDIZED_COPPER = block(Blocks.OXIDIZED_COPPER);
    public static final Item WAXED_COPPER_BLOCK = block(Blocks.WAXED_COPPER_BLOCK);
    public static final Item WAXED_EXPOSED_COPPER = block(Blocks.WAXED_EXPOSED_COPPER);
    public static final Item WAXED_WEATHERED_COPPER = block(Blocks.WAXED_WEATHERED_COPPER);
    public static final Item WAXED_OXIDIZED_COPPER = block(Blocks.WAXED_OXIDIZED_COPPER);
    public static final Item POLISHED_BLACKSTONE_BUTTON = item("polished_blackstone_button", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = item("copper_ingot", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = item("iron_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = item("diamond", new Item(new Item.Properties()));
    public static final Item STICK = item("stick", new Item(new Item.Properties()));
    public static final Item HONEYCOMB = item("honeycomb", new Item(new Item.Properties()));
    public static final Item NAME_TAG = item("name_tag", new Item(new Item.Properties()));
    /**
     * Both axes get only a durability here, with no tool tier or attack attributes as Minecraft's
     * axes have.
     */
    public static final Item IRON_AXE = item("iron_axe", new AxeItem(new Item.Properties().durability(250)));
    public static final Item DIAMOND_AXE = item("diamond_axe", new AxeItem(new Item.Properties().durability(1561)));

    private static Item block(Block block) {
        return item(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item item(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
