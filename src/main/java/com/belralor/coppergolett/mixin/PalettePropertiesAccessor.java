/*
 * Accessor interface returning PaletteProperties' private tags, eggSprites and sounds fields. The
 * getters return the field objects themselves rather than copies. Adding or removing entries
 * through them therefore changes the palette directly, as long as the stored collections are
 * mutable.
 */
package com.belralor.coppergolett.mixin;

import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;
import com.pixelmonmod.pixelmon.api.util.ResourceWithFallback;

import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = PaletteProperties.class, remap = false)
public interface PalettePropertiesAccessor {
    @Accessor(value = "tags", remap = false)
    Set<String> coppergolett$getTags();

    @Accessor(value = "eggSprites", remap = false)
    TreeMap<Integer, ResourceWithFallback> coppergolett$getEggSprites();

    @Accessor(value = "sounds", remap = false)
    List<Holder<SoundEvent>> coppergolett$getSounds();
}
