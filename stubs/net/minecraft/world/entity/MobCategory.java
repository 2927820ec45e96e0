// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory: the spawn category named by EntityType.Builder.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, WATER_CREATURE, MISC
}
