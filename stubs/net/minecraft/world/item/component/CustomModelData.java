// Stand-in for Minecraft's net.minecraft.world.item.component.CustomModelData: the model-override number of an item.
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
    public static final CustomModelData DEFAULT = new CustomModelData(0);
}
