// Stand-in for Minecraft's net.minecraft.world.level.entity.LevelEntityGetter: the entities of a level (called members only).
package net.minecraft.world.level.entity;

import java.util.UUID;

import javax.annotation.Nullable;

public interface LevelEntityGetter<T> {
    @Nullable
    T get(UUID uuid);

    Iterable<T> getAll();
}
