// Stand-in for Pixelmon's Stats: one live form of a species (name, gender properties, growth, pokedex text).
package com.pixelmonmod.pixelmon.api.pokemon.species;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pixelmonmod.pixelmon.api.pokemon.growth.GrowthData;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.Gender;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.GenderProperties;

import java.util.ArrayList;
import java.util.List;

public class Stats implements Cloneable {
    private String name;
    private ImmutableList<GenderProperties> genderProperties;
    private List<String> pokedexData;
    private GrowthData growthData;
    private transient Species parentSpecies;

    static Stats fromJson(JsonObject o) {
        Stats s = new Stats();
        s.name = o.get("name").getAsString();
        List<GenderProperties> gps = new ArrayList<>();
        if (o.has("genderProperties")) {
            for (JsonElement gp : o.getAsJsonArray("genderProperties")) gps.add(GenderProperties.fromJson(gp.getAsJsonObject()));
        }
        s.genderProperties = ImmutableList.copyOf(gps);
        s.pokedexData = new ArrayList<>();
        if (o.has("pokedex")) {
            for (JsonElement line : o.getAsJsonArray("pokedex")) s.pokedexData.add(line.getAsString());
        }
        JsonObject g = o.has("growth") ? o.getAsJsonObject("growth") : new JsonObject();
        s.growthData = new GrowthData(g.has("mean") ? g.get("mean").getAsDouble() : 1.0,
                g.has("standardDeviation") ? g.get("standardDeviation").getAsDouble() : 0.0);
        return s;
    }

    public String getName() {
        return name;
    }

    public List<GenderProperties> getGenderProperties() {
        return genderProperties;
    }

    /** The properties for that gender, or null when the form has none for it. */
    public GenderProperties getGenderProperties(Gender gender) {
        for (GenderProperties gp : genderProperties) {
            if (gp.getGender() == gender) return gp;
        }
        return null;
    }

    public List<String> getPokedexData() {
        return pokedexData;
    }

    public GrowthData getGrowthData() {
        return growthData;
    }

    public Species getParentSpecies() {
        return parentSpecies;
    }

    public void setParentSpecies(Species parentSpecies) {
        this.parentSpecies = parentSpecies;
    }

    @Override
    public Stats clone() {
        try {
            return (Stats) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
