// Stand-in for Pixelmon's PaletteProperties: one named look of a form (tags, sprite, models, egg sprites, sounds).
package com.pixelmonmod.pixelmon.api.pokemon.species.palette;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pixelmonmod.pixelmon.api.util.ResourceWithFallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class PaletteProperties {
    private final String name;
    private final String translationKey;
    private final Set<String> tags;
    private final List<ModelLocator> models;
    private final ResourceWithFallback sprite;
    private final TreeMap<Integer, ResourceWithFallback> eggSprites;
    private final List<Holder<SoundEvent>> sounds;
    private final String particle;
    private final ModelLocator headProperties;

    public PaletteProperties(String name, String translationKey, List<String> tags, List<ModelLocator> models,
                             ResourceWithFallback sprite, EggSprite eggSprite, List<Holder<SoundEvent>> sounds,
                             Optional<String> particle, Optional<ModelLocator> headProperties) {
        this.name = name;
        this.translationKey = translationKey;
        this.tags = new HashSet<>(tags);
        this.models = new ArrayList<>(models);
        this.sprite = sprite;
        this.eggSprites = new TreeMap<>(eggSprite.getSprites());
        this.sounds = new ArrayList<>(sounds);
        this.particle = particle.orElse(null);
        this.headProperties = headProperties.orElse(null);
    }

    public static PaletteProperties fromJson(JsonObject o) {
        String name = o.get("name").getAsString();
        List<String> tags = new ArrayList<>();
        if (o.has("tags")) for (JsonElement t : o.getAsJsonArray("tags")) tags.add(t.getAsString());
        List<ModelLocator> models = new ArrayList<>();
        if (o.has("models")) for (JsonElement m : o.getAsJsonArray("models")) models.add(new ModelLocator(m.getAsJsonObject()));
        return new PaletteProperties(name, o.has("translationKey") ? o.get("translationKey").getAsString() : "pixelmon.palette." + name,
                tags, models, o.has("sprite") ? ResourceWithFallback.fromJson(o.get("sprite")) : null,
                EggSprite.fromMap(new TreeMap<>()), new ArrayList<>(),
                Optional.ofNullable(o.has("particle") ? o.get("particle").getAsString() : null), Optional.empty());
    }

    public String getName() {
        return name;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public boolean isShiny() {
        return tags.contains("shiny");
    }

    public ModelLocator[] getModelLocators() {
        return models.toArray(new ModelLocator[0]);
    }

    public ResourceWithFallback getSpriteWithFallback() {
        return sprite;
    }

    public String getParticle() {
        return particle;
    }

    public ModelLocator getHeadProperties() {
        return headProperties;
    }
}
