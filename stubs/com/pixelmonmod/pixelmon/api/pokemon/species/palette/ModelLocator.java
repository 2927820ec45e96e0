// Stand-in for Pixelmon's palette model locator: the model entries (texture, animations) of a palette, kept as JSON.
package com.pixelmonmod.pixelmon.api.pokemon.species.palette;

import com.google.gson.JsonObject;

public class ModelLocator {
    private final JsonObject json;

    public ModelLocator(JsonObject json) {
        this.json = json.deepCopy();
    }

    public JsonObject getJson() {
        return json.deepCopy();
    }
}
