// Stand-in for Pixelmon's Species: name, its JSON text and its live forms (base form first).
package com.pixelmonmod.pixelmon.api.pokemon.species;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Species {
    private final String name;
    private final String json;
    private final Map<String, Stats> forms = new LinkedHashMap<>();

    public Species(String json) {
        this.json = json;
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        this.name = root.get("name").getAsString();
        for (JsonElement f : root.getAsJsonArray("forms")) {
            Stats form = Stats.fromJson(f.getAsJsonObject());
            form.setParentSpecies(this);
            forms.put(form.getName(), form);
        }
    }

    public String getName() {
        return name;
    }

    public String getJson() {
        return json;
    }

    public List<Stats> getForms() {
        return new ArrayList<>(forms.values());
    }

    /** The form with that name (case ignored), or null. */
    public Stats getForm(String formName) {
        Stats form = forms.get(formName);
        if (form != null) return form;
        for (Stats s : forms.values()) {
            if (s.getName().equalsIgnoreCase(formName)) return s;
        }
        return null;
    }

    public Stats getFirstForm() {
        return forms.isEmpty() ? null : forms.values().iterator().next();
    }

    @Override
    public String toString() {
        return name;
    }
}
