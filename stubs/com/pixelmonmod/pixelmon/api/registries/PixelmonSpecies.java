// Stand-in for Pixelmon's PixelmonSpecies: the species registry, filled by init() from data/pixelmon/species.json.
package com.pixelmonmod.pixelmon.api.registries;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pixelmonmod.api.registry.RegistryValue;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class PixelmonSpecies {
    private static final Map<String, Species> SPECIES = new LinkedHashMap<>();

    public static final RegistryValue<Species> GOLETT = value("golett");
    public static final RegistryValue<Species> GOLURK = value("golurk");

    private static RegistryValue<Species> value(String name) {
        return new RegistryValue<>(name, SPECIES::get);
    }

    /** (Re)loads every species from the shipped data file. Mods hook its tail. */
    public static void init() {
        SPECIES.clear();
        try (InputStream in = PixelmonSpecies.class.getResourceAsStream("/data/pixelmon/species.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonArray()) {
                Species species = new Species(e.toString());
                SPECIES.put(species.getName().toLowerCase(Locale.ROOT), species);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load Pixelmon species data", e);
        }
    }

    public static Optional<RegistryValue<Species>> fromName(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        return SPECIES.containsKey(key) ? Optional.of(value(key)) : Optional.empty();
    }
}
