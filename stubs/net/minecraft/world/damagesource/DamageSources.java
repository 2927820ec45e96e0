// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: ready-made damage sources of a level (called members only).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSources {
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        // Makes a fresh DamageType (msgId is the key's path, exhaustion 0) rather than Minecraft's
        // registered one.
        return new DamageSource(new Holder.Reference<>(key, new DamageType(key.location().getPath(), 0.0F)), direct, causing);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC, null, null);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL, null, null);
    }

    public DamageSource playerAttack(net.minecraft.world.entity.player.Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player, player);
    }
}
