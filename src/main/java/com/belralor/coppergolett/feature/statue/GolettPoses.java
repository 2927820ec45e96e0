/*
 * Adds four statue pose animations to every model in Golett's species JSON when custom poses are
 * enabled. inject parses the JSON and walks forms, gender properties, palettes, model locators and
 * models. addPoses appends only the pose types a model lacks, and the JSON is written back only
 * when at least one entry was added. A repeat call therefore finds every pose present and changes
 * nothing.
 */
package com.belralor.coppergolett.feature.statue;

import com.belralor.coppergolett.CopperGolett;
import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.mixin.SpeciesJsonAccessor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adds the four custom statue poses to Golett's model animations. One
 * {@code {type, animation:{resource,fallback}}} entry is added per missing pose to every model's
 * {@code animations} array in Golett's JSON, pointing at the mod's {@code .bmd} with Golett's
 * {@code idle.bmd} as fallback.
 */
public final class GolettPoses {
    private GolettPoses() {}

    /** The four custom pose types, in display order. */
    public static final List<String> POSES = List.of("pose_standing", "pose_running", "pose_sitting", "pose_star");

    /** Fallback if a bundled {@code .bmd} is missing: Golett's own idle. */
    private static final String FALLBACK = "pixelmon:pokemon/622_golett/all/base/none/idle.bmd";

    /**
     * Add the pose entries to Golett's animation stacks, tagged {@code when}. Does nothing unless custom
     * poses are enabled. Idempotent: a pose type already present is left untouched.
     */
    public static void inject(String when) {
        // This reads the config without loading it; GolettModelPatches.apply calls ensureLoaded
        // before calling here.
        if (!GolemConfig.get().statue().customPoses()) {
            return;
        }
        Species golett;
        try {
            // A failed registry lookup ends the call quietly, just like a missing species or
            // missing JSON.
            golett = PixelmonSpecies.GOLETT.getValueUnsafe();
        } catch (RuntimeException e) {
            return;
        }
        if (golett == null || golett.getJson() == null) {
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(golett.getJson()).getAsJsonObject();
            int added = 0;
            // every form, gender, palette and model gets the poses
            for (JsonElement form : array(root, "forms")) {
                for (JsonElement gp : array(form, "genderProperties")) {
                    for (JsonElement palette : array(gp, "palettes")) {
                        for (JsonElement locator : array(palette, "models")) {
                            for (JsonElement model : array(locator, "models")) {
                                // Models are changed in place in the parsed tree; the running
                                // total decides whether it is written back.
                                added += addPoses(model);
                            }
                        }
                    }
                }
            }
            if (added > 0) {
                ((SpeciesJsonAccessor) (Object) golett).coppergolett$setJson(root.toString());
                CopperGolett.LOGGER.info("[{}] Added {} statue pose animation(s) to Golett's model data ({}).",
                        CopperGolett.MOD_ID, added, when);
            }
        } catch (RuntimeException e) {
            // setJson happens only after the whole walk, so a failure partway through leaves
            // Golett's stored JSON unchanged.
            CopperGolett.LOGGER.error("[{}] Could not add statue poses to Golett: {}", CopperGolett.MOD_ID, e.toString());
        }
    }

    /** Add the missing pose entries to one model's {@code animations} array; returns how many added. */
    private static int addPoses(JsonElement model) {
        if (!model.isJsonObject()) {
            return 0;
        }
        JsonObject m = model.getAsJsonObject();
        // A model without an "animations" array gets no poses; no array is created for it.
        JsonArray anims = m.has("animations") && m.get("animations").isJsonArray() ? m.getAsJsonArray("animations") : null;
        if (anims == null) {
            return 0;
        }
        // Existing types are collected first, so poses already added by an earlier call, or by the
        // model itself, are not added again.
        Set<String> present = new HashSet<>();
        for (JsonElement a : anims) {
            if (a.isJsonObject() && a.getAsJsonObject().has("type")) {
                present.add(a.getAsJsonObject().get("type").getAsString());
            }
        }
        int n = 0;
        // Example: if "animations" already has "pose_sitting", the other three are appended in
        // POSES order and the method returns 3.
        for (String pose : POSES) {
            if (present.contains(pose)) {
                continue; // already there — don't duplicate
            }
            JsonObject res = new JsonObject();
            // Each pose's path is built from its type, e.g.
            // "coppergolett:pokemon/golett/pose_star.bmd".
            res.addProperty("resource", "coppergolett:pokemon/golett/" + pose + ".bmd");
            res.addProperty("fallback", FALLBACK);
            JsonObject a = new JsonObject();
            a.addProperty("type", pose);
            a.add("animation", res);
            anims.add(a);
            n++;
        }
        return n;
    }

    /**
     * Returns the live array, or an empty list when the key is missing or not an array, so the
     * nested loops need no checks.
     */
    private static Iterable<JsonElement> array(JsonElement parent, String key) {
        if (parent != null && parent.isJsonObject() && parent.getAsJsonObject().get(key) != null
                && parent.getAsJsonObject().get(key).isJsonArray()) {
            return parent.getAsJsonObject().get(key).getAsJsonArray();
        }
        return List.of();
    }
}
