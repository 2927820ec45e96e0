// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the mod and the stand-in world use, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Each block gets bare Properties, so Minecraft's strength, sound and other per-block settings are
 * not modelled; only air differs, being flagged as air and non-colliding.
 */
public final class Blocks {
    private Blocks() {
    }

    public static final Block AIR = register("air", new Block(Block.Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Block.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(Block.Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Block.Properties.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Block.Properties.of()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Block.Properties.of()));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Block.Properties.of()));
    public static final Block CHEST = register("chest", new ChestBlock(Block.Properties.of()));
    public static final Block TRAPPED_CHEST = register("trapped_chest", new TrappedChestBlock(Block.Properties.of()));
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", new CarvedPumpkinBlock(Block.Properties.of()));
    public static final Block JACK_O_LANTERN = register("jack_o_lantern", new CarvedPumpkinBlock(Block.Properties.of()));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(Block.Properties.of()));
    public static final Block EXPOSED_COPPER = register("exposed_copper", new Block(Block.Properties.of()));
    public static final Block WEATHERED_COPPER = register("weathered_copper", new Block(Block.Properties.of()));
    public static final Block OXIDIZED_COPPER = register("oxidized_copper", new Block(Block.Properties.of()));
    public static final Block WAXED_COPPER_BLOCK = register("waxed_copper_block", new Block(Block.Properties.of()));
    public static final Block WAXED_EXPOSED_COPPER = register("waxed_exposed_copper", new Block(Block.Properties.of()));
    public static final Block WAXED_WEATHERED_COPPER = register("waxed_weathered_copper", new Block(Block.Properties.of()));
    public static final Block WAXED_OXIDIZED_COPPER = register("waxed_oxidized_copper", new Block(Block.Properties.of()));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
