// Stand-in for Pixelmon's EntityRegistration: the entity types of Pokemon, statues and poke balls.
package com.pixelmonmod.pixelmon.init.registry;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.StatueEntity;
import com.pixelmonmod.pixelmon.entities.pokeballs.PokeBallEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class EntityRegistration {
    /**
     * These types are built but never put into the entity type registry here, unlike Pixelmon's,
     * which registers them when the mod loads.
     */
    public static final EntityType<PixelmonEntity> PIXELMON =
            EntityType.Builder.<PixelmonEntity>of((type, level) -> new PixelmonEntity(type, level), MobCategory.CREATURE).sized(1.0F, 1.0F).build("pixelmon:pixelmon");
    public static final EntityType<StatueEntity> STATUE =
            EntityType.Builder.<StatueEntity>of((type, level) -> new StatueEntity(type, level), MobCategory.MISC).sized(1.0F, 1.0F).build("pixelmon:statue");
    public static final EntityType<PokeBallEntity> POKEBALL =
            EntityType.Builder.<PokeBallEntity>of((type, level) -> new PokeBallEntity(type, level), MobCategory.MISC).sized(0.25F, 0.25F).build("pixelmon:pokeball");
}
