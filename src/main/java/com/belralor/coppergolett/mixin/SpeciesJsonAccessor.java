/*
 * Accessor interface on Species. It adds a setter for the json field, marked @Mutable so it can
 * write a field declared final. It also adds a getter that returns the String-keyed forms map
 * itself.
 */
package com.belralor.coppergolett.mixin;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Species.class, remap = false)
public interface SpeciesJsonAccessor {
    @Accessor(value = "json", remap = false)
    @Mutable
    void coppergolett$setJson(String json);

    @Accessor(value = "forms", remap = false)
    Map<String, Stats> coppergolett$getForms();
}
