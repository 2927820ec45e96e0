// Stand-in for Pixelmon's GenderProperties: the palettes a form has for one gender.
package com.pixelmonmod.pixelmon.api.pokemon.species.gender;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GenderProperties {
    private final Gender gender;
    private final PaletteProperties[] palettes;

    public GenderProperties(Gender gender, PaletteProperties... palettes) {
        this.gender = gender;
        this.palettes = palettes;
    }

    public static GenderProperties fromJson(JsonObject o) {
        List<PaletteProperties> list = new ArrayList<>();
        if (o.has("palettes")) {
            for (JsonElement p : o.getAsJsonArray("palettes")) list.add(PaletteProperties.fromJson(p.getAsJsonObject()));
        }
        Gender g = o.has("gender") ? Gender.valueOf(o.get("gender").getAsString().toUpperCase(Locale.ROOT)) : Gender.NONE;
        return new GenderProperties(g, list.toArray(new PaletteProperties[0]));
    }

    public Gender getGender() {
        return gender;
    }

    public PaletteProperties[] getPalettes() {
        return palettes;
    }

    /** The palette with that name, or null. */
    public PaletteProperties getPalette(String name) {
        for (PaletteProperties p : palettes) {
            if (p.getName().equals(name)) return p;
        }
        return null;
    }

    /** The "none" palette, else the first one. */
    public PaletteProperties getDefaultPalette() {
        PaletteProperties none = getPalette("none");
        return none != null || palettes.length == 0 ? none : palettes[0];
    }
}
