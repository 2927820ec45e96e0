/*
 * Adds the four copper stages to Golett and Golurk as forms, both as live Stats objects and as
 * entries in each species' JSON. The apply method adds the statue poses to the JSON first. It then
 * loops over the stages, and for each species addStageForm adds the live form (cloned from the
 * first form, keeping only its "none"/"shiny" palettes) and then patches the JSON (a deep copy of
 * the base form with retextured palettes). Both paths first look for the form name and stop if it
 * exists, so repeat calls add nothing. The public helpers let other code find stage forms and
 * recognise this mod's palettes.
 */
package com.belralor.coppergolett.feature.statue;

import com.belralor.coppergolett.CopperGolett;
import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.mixin.PalettePropertiesAccessor;
import com.belralor.coppergolett.mixin.SpeciesJsonAccessor;
import com.belralor.coppergolett.mixin.StatsAccessor;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pixelmonmod.api.registry.RegistryValue;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.Gender;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.GenderProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.EggSprite;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * Patches Pixelmon's Golett and Golurk so their four copper stages exist as forms, and (for Golett,
 * when statues are enabled) adds the "statue" palettes used by placed statues.
 *
 * <p>Each stage is added twice: as a live runtime form cloned from the species' first form, and as an
 * entry in the species JSON {@code "forms"} array cloned from the base form, with its palettes
 * retextured to the stage's own textures and, when glowing eyes are enabled, an emissive overlay.
 *
 * <p>Safe to call repeatedly; forms that already exist are left untouched.
 */
public final class GolettModelPatches {

    /** Stage form names, in stage order (0 = fresh copper, 3 = fully oxidized). */
    public static final List<String> STAGE_FORMS = List.of("copper", "exposed", "weathered", "oxidized");

    /** Texture folder matching each {@link #STAGE_FORMS} entry. */
    private static final String[] STAGE_DIRS = {"copper", "exposed", "weathered", "oxidized"};

    /** Older palette names this mod may have created; kept so {@link #isOurs} still recognises them. */
    private static final List<String> LEGACY_PALETTES = List.of(
            "coppergolett_copper", "coppergolett_exposed", "coppergolett_weathered", "coppergolett_oxidized",
            "coppergolett_copper_shiny", "coppergolett_exposed_shiny", "coppergolett_weathered_shiny", "coppergolett_oxidized_shiny");

    /**
     * Palette names placed statues are textured with. The shiny one is added only where the base form
     * has a shiny palette.
     */
    public static final String STATUE_PALETTE = "coppergolett_statue";
    public static final String STATUE_PALETTE_SHINY = "coppergolett_statue_shiny";

    /** Golett's emissive overlay for the normal palette. */
    private static final String GOLETT_EMISSIVE = "pixelmon:pokemon/622_golett/all/base/none/emissive.png";

    /** Golett's emissive overlay for the shiny palette. */
    private static final String GOLETT_EMISSIVE_SHINY = "coppergolett:pokemon/golett/emissive_shiny.png";

    /** Golurk's emissive overlays for the normal and shiny palettes. */
    private static final String GOLURK_EMISSIVE = "coppergolett:pokemon/golurk/emissive.png";
    private static final String GOLURK_EMISSIVE_SHINY = "coppergolett:pokemon/golurk/emissive_shiny.png";

    private GolettModelPatches() {
    }

    /** Apply the Golett/Golurk form patches, tagged with {@code when}. Safe to call repeatedly. */
    public static void apply(String when) {
        // Loads the config before anything reads it, because both GolettPoses.inject and the get()
        // call below consult GolemConfig.
        GolemConfig.ensureLoaded();
        // Poses go in before the stage forms because addFormJson deep-copies the base form, so the
        // new JSON forms inherit whatever animations the base already has.
        GolettPoses.inject(when); // the four custom statue poses, ahead of the form patch
        GolemConfig.Snapshot cfg = GolemConfig.get();
        // Either lookup may give null, and addStageForm then returns at once, so a missing Golurk
        // does not stop Golett from being patched.
        Species golett = species(PixelmonSpecies.GOLETT);
        Species golurk = species(PixelmonSpecies.GOLURK);
        boolean glow = cfg.glowingEyes();
        boolean statues = cfg.statue().enabled();
        // The stage index is shared by STAGE_FORMS and STAGE_DIRS, so the two must stay the same
        // length and in the same order.
        for (int stage = 0; stage < STAGE_FORMS.size(); stage++) {
            addStageForm(golett, "golett", when, stage, glow, statues);
            addStageForm(golurk, "golurk", when, stage, glow, false); // golurk gets no statue palettes
        }
    }

    /** The stage {@link Stats} for a species at {@code stage} (clamped), or {@code null} if absent. */
    @Nullable
    public static Stats stageForm(Species species, int stage) {
        if (species == null) {
            return null;
        }
        // The stage is clamped into 0..3 before lookup: -2 gives "copper", 1 gives "exposed", 7
        // gives "oxidized".
        String name = STAGE_FORMS.get(Math.max(0, Math.min(STAGE_FORMS.size() - 1, stage)));
        return species.getForm(name);
    }

    /** {@code true} when {@code form} is one of the four stage forms. */
    public static boolean isStageForm(Stats form) {
        // Lowercasing with Locale.ROOT makes the match case-insensitive without locale-specific
        // rules, so a form named "Oxidized" still counts.
        return form != null && STAGE_FORMS.contains(form.getName().toLowerCase(Locale.ROOT));
    }

    /** {@code true} when form {@code form} exposes the named palette for {@code gender}. */
    public static boolean hasPalette(Stats form, Gender gender, String paletteName) {
        // A null form gives null props and so false, rather than throwing.
        GenderProperties props = form == null ? null : form.getGenderProperties(gender);
        return props != null && props.getPalette(paletteName) != null;
    }

    /** {@code true} when the statue palette exists on {@code form} for {@code gender}. */
    public static boolean hasStatuePalette(Stats form, Gender gender) {
        return hasPalette(form, gender, STATUE_PALETTE);
    }

    /** {@code true} for any palette this mod may have created (current statue or any legacy stage name). */
    public static boolean isOurs(@Nullable String palette) {
        // The legacy stage names are checked as well, so palettes recorded under those earlier
        // names are still treated as this mod's.
        return palette != null
                && (LEGACY_PALETTES.contains(palette)
                    || STATUE_PALETTE.equals(palette)
                    || STATUE_PALETTE_SHINY.equals(palette));
    }

    /** The registered species, or {@code null} if it cannot be resolved. */
    @Nullable
    private static Species species(RegistryValue<Species> value) {
        try {
            // Any RuntimeException from the registry lookup becomes null, so callers need only a
            // null check.
            return value.getValueUnsafe();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Functional patch over a species JSON; returns how many entries it added. */
    private interface JsonPatch {
        /**
         * The count lets patchJson skip writing the JSON back when the patch changed nothing.
         */
        int apply(JsonObject root);
    }

    /** A palette to inject: its name, the palette it is copied from, its texture folder and its emissive. */
    private record PaletteSpec(String name, String source, String folder, @Nullable String emissive) {
        @Nullable
        public String emissive() { return emissive; }
    }

    /**
     * Parses the species JSON, applies {@code patch} and, if anything was added, writes the JSON back
     * and logs it. Errors are logged and leave the JSON unchanged.
     */
    private static void patchJson(Species species, String when, JsonPatch patch, String what) {
        // A species without JSON is skipped quietly, so only the live form is added for it.
        if (species == null || species.getJson() == null) {
            return;
        }
        try {
            // The JSON is parsed fresh from the stored string. The patch changes only this parsed
            // tree, which is written back only when added > 0.
            JsonObject root = JsonParser.parseString(species.getJson()).getAsJsonObject();
            int added = patch.apply(root);
            if (added > 0) {
                ((SpeciesJsonAccessor) (Object) species).coppergolett$setJson(root.toString());
                CopperGolett.LOGGER.info("[{}] {}: added {} {} ({}).", CopperGolett.MOD_ID,
                        species.getName(), added, what, when);
            }
        } catch (RuntimeException e) {
            // Parse or cast failures land here. setJson runs only after the patch completes, so
            // the stored JSON stays as it was.
            CopperGolett.LOGGER.error("[{}] Could not patch {}'s model data: {}", CopperGolett.MOD_ID,
                    species.getName(), e.toString());
        }
    }

    /**
     * Gives an entry's "name" string, or null for non-objects and unnamed entries. Those never
     * match a form or palette name, because equals and equalsIgnoreCase with null are false.
     */
    @Nullable
    private static String name(JsonElement entry) {
        return entry.isJsonObject() && entry.getAsJsonObject().has("name")
                ? entry.getAsJsonObject().get("name").getAsString() : null;
    }

    /**
     * Patch one stage: the live species form and the JSON form, each with the stage's "none"/"shiny"
     * palettes and, when {@code statues}, the statue palettes using the oxidized textures.
     */
    private static void addStageForm(Species species, String folder, String when, int stage, boolean glow, boolean statues) {
        if (species == null) {
            return;
        }
        // The stage must be 0..3 here, since unlike stageForm there is no clamping; apply's loop
        // supplies exactly these values.
        String name = STAGE_FORMS.get(stage);
        // The live form and the JSON form each have their own existence check, so one can be
        // present without the other and each is added independently.
        addLiveForm(species, when, name, statues);
        String dir = STAGE_DIRS[stage];
        String base = "coppergolett:pokemon/" + folder + "/"; // stage texture folders live under here
        // With glowing eyes enabled, each palette gets the species' emissive overlay; otherwise none.
        boolean golurk = "golurk".equals(folder);
        // With glow off both overlays are null, and retextured then strips any inherited emissive
        // from the copied models.
        String glowNone = !glow ? null : golurk ? GOLURK_EMISSIVE : GOLETT_EMISSIVE;
        String glowShiny = !glow ? null : golurk ? GOLURK_EMISSIVE_SHINY : GOLETT_EMISSIVE_SHINY;
        // Example: for folder "golett" and stage 2, the "none" palette points at
        // "coppergolett:pokemon/golett/weathered/" and "shiny" at
        // "coppergolett:pokemon/golett/shiny/weathered/". The statue palettes always use the
        // oxidized folders.
        patchJson(species, when, root -> {
            int added = 0;
            // Stage palettes, each cloned from its source palette: <dir>/ and shiny/<dir>/.
            added += addFormJson(root, name, List.of(
                    new PaletteSpec("none", "none", base + dir + "/", glowNone),
                    new PaletteSpec("shiny", "shiny", base + "shiny/" + dir + "/", glowShiny)),
                    statues // statue palettes use the oxidized textures, without emissive
                            ? List.of(
                            new PaletteSpec(STATUE_PALETTE, "none", base + "oxidized/", null),
                            new PaletteSpec(STATUE_PALETTE_SHINY, "shiny", base + "shiny/oxidized/", null))
                            : List.of());
            // The value is 0 or 1, because addFormJson adds at most one form.
            return added;
        }, "form " + name);
    }

    /**
     * Add the runtime form {@code name} to the species, cloned from its first form. Each gender keeps the
     * first form's "none"/"shiny" palettes (plus renamed statue copies when {@code statues}); a gender
     * with neither keeps all of its palettes. Does nothing if the form already exists.
     */
    private static void addLiveForm(Species species, String when, String name, boolean statues) {
        // This is the species' forms map reached through the accessor. The name check first means
        // an existing form is never replaced, and the put below adds the new one to it.
        Map<String, Stats> forms = ((SpeciesJsonAccessor) (Object) species).coppergolett$getForms();
        if (forms.containsKey(name)) {
            return;
        }
        // The form is cloned from the first form; with no first form, or a null clone, nothing is
        // added.
        Stats base = species.getFirstForm();
        Stats form = base == null ? null : base.clone();
        if (form == null) {
            return;
        }
        List<GenderProperties> gps = new ArrayList<>();
        // Palettes are read from base, not from the clone, and rebuilt into new GenderProperties
        // that replace the clone's.
        for (GenderProperties gp : base.getGenderProperties()) {
            List<PaletteProperties> palettes = new ArrayList<>();
            PaletteProperties none = gp.getPalette("none");
            PaletteProperties shiny = gp.getPalette("shiny");
            if (none != null) {
                palettes.add(none);
            }
            if (shiny != null) {
                palettes.add(shiny);
            }
            if (statues) {
                // statue copies of the existing palettes; shiny only when the base has a shiny palette
                if (none != null) {
                    palettes.add(renamed(none, STATUE_PALETTE));
                }
                if (shiny != null) {
                    palettes.add(renamed(shiny, STATUE_PALETTE_SHINY));
                }
            }
            // Statue copies come only from "none"/"shiny", so the list is empty only when both are
            // absent. Such a gender then keeps every original palette instead of ending up with
            // none.
            palettes = palettes.isEmpty() ? new ArrayList<>(Arrays.asList(gp.getPalettes())) : palettes;
            gps.add(new GenderProperties(gp.getGender(), palettes.toArray(new PaletteProperties[0])));
        }

        // The clone is renamed to the stage name so getForm(name) can find it. Its Pokédex data is
        // cleared and its parent species set before it goes into the map.
        StatsAccessor acc = (StatsAccessor) form;
        acc.coppergolett$setName(name);
        acc.coppergolett$setGenderProperties(ImmutableList.copyOf(gps));
        acc.coppergolett$setPokedexData(null);
        acc.coppergolett$setParentSpecies(species); // point the copy at this species

        // The form goes into the map only after it is fully set up.
        forms.put(name, form);
        CopperGolett.LOGGER.info("[{}] {}: form {} added ({}).", CopperGolett.MOD_ID, species.getName(), name, when);
    }

    /** A copy of {@code src} renamed to {@code name} (used to plant the statue palettes). */
    private static PaletteProperties renamed(PaletteProperties src, String name) {
        // Builds a new PaletteProperties under the new name from the values read off src. Only the
        // tags are copied into a new ArrayList; the rest are passed on as read.
        PalettePropertiesAccessor acc = (PalettePropertiesAccessor) src;
        return new PaletteProperties(name, src.getTranslationKey(),
                new ArrayList<>(acc.coppergolett$getTags()), Arrays.asList(src.getModelLocators()),
                src.getSpriteWithFallback(), EggSprite.fromMap(acc.coppergolett$getEggSprites()), acc.coppergolett$getSounds(),
                Optional.ofNullable(src.getParticle()), Optional.ofNullable(src.getHeadProperties()));
    }

    /**
     * Add the form {@code name} to the species JSON {@code "forms"} array, cloned from its base form
     * ({@code "base"}, else the first form), with each gender's {@code palettes} rebuilt from
     * {@code palettes} then {@code statues}: for every spec, the base's {@code source} palette is copied,
     * renamed and repointed at the spec's folder. Returns 1 if added, 0 if it already exists or there is
     * no base form.
     */
    private static int addFormJson(JsonObject root, String name, List<PaletteSpec> palettes, List<PaletteSpec> statues) {
        // A missing, non-array or empty "forms" gives 0 and leaves the JSON unchanged.
        JsonArray forms = root.has("forms") && root.get("forms").isJsonArray() ? root.getAsJsonArray("forms") : null;
        if (forms == null || forms.isEmpty()) {
            return 0;
        }
        JsonObject base = null;
        // One pass both rejects a duplicate (case-insensitive, so "Copper" blocks "copper") and
        // records the first form named "base". A duplicate found anywhere returns 0, even after a
        // base was seen.
        for (JsonElement f : forms) {
            String fn = name(f);
            if (name.equalsIgnoreCase(fn)) {
                return 0;
            }
            if (base == null && f.isJsonObject() && "base".equalsIgnoreCase(fn)) {
                base = f.getAsJsonObject();
            }
        }
        // With no form named "base", the first entry is used if it is an object.
        if (base == null && forms.get(0).isJsonObject()) {
            base = forms.get(0).getAsJsonObject();
        }
        if (base == null) {
            return 0;
        }
        // The deep copy keeps the base entry unchanged while the new form's name and palettes are
        // rewritten.
        JsonObject form = base.deepCopy();
        form.addProperty("name", name);
        for (JsonElement gp : array(form, "genderProperties")) {
            if (!gp.isJsonObject() || !gp.getAsJsonObject().has("palettes")) {
                continue;
            }
            JsonArray old = gp.getAsJsonObject().getAsJsonArray("palettes");
            JsonArray fresh = new JsonArray();
            // stage palettes first, then any statue palettes — each retextured from its own source.
            for (List<PaletteSpec> group : List.of(palettes, statues)) {
            // For each spec the inner loop has no break, so if several palettes share the source
            // name, the last one is copied. Only object entries can have a non-null name, so
            // getAsJsonObject is reached only for objects.
            for (PaletteSpec spec : group) {
                JsonObject src = null;
                for (JsonElement p : old) {
                    if (spec.source().equals(name(p))) {
                        src = p.getAsJsonObject();
                    }
                }
                if (src != null) { // skip a palette the base form doesn't have
                    fresh.add(retextured(src, spec));
                }
            }
            }
            // If no spec found its source, this gender keeps the palettes copied from the base
            // unchanged.
            if (!fresh.isEmpty()) {
                gp.getAsJsonObject().add("palettes", fresh);
            }
        }
        // The new form is appended, so the original first entry stays first and remains the
        // fallback base for later stages.
        forms.add(form);
        return 1;
    }

    /** A deep copy of {@code src} renamed to {@code spec.name()} with its sprite and model textures repointed at {@code spec.folder()}. */
    private static JsonObject retextured(JsonObject src, PaletteSpec spec) {
        JsonObject o = src.deepCopy();
        o.addProperty("name", spec.name());
        // Only a plain string sprite is wrapped: the folder ".../golett/exposed/" gives resource
        // ".../golett/exposed/sprite.png", with the old sprite kept as the fallback. A sprite that
        // is an object is kept as copied.
        if (src.get("sprite") != null && src.get("sprite").isJsonPrimitive()) {
            JsonObject sprite = new JsonObject();
            sprite.addProperty("resource", spec.folder() + "sprite.png");
            sprite.add("fallback", src.get("sprite"));
            o.add("sprite", sprite);
        }
        // Every model under every model locator gets "<folder>texture.png". All other keys, such
        // as the animations, stay as copied from the source palette.
        for (JsonElement loc : array(o, "models")) {
            for (JsonElement m : array(loc, "models")) {
                if (m.isJsonObject()) {
                    JsonObject mo = m.getAsJsonObject();
                    mo.addProperty("texture", spec.folder() + "texture.png");
                    if (spec.emissive() != null) {
                        mo.addProperty("emissive", spec.emissive());
                    } else { // no overlay wanted: drop any inherited emissive
                        mo.remove("emissive");
                    }
                }
            }
        }
        return o;
    }

    /** The JSON child array reached via {@code parent.<key>} (an empty iterable if absent). */
    private static Iterable<JsonElement> array(JsonElement parent, String key) {
        // Returns the live JsonArray, so changes to its elements affect the tree. Any missing or
        // non-array value gives an empty list, so the loops calling it need no checks.
        if (parent != null && parent.isJsonObject() && parent.getAsJsonObject().get(key) != null
                && parent.getAsJsonObject().get(key).isJsonArray()) {
            return parent.getAsJsonObject().get(key).getAsJsonArray();
        }
        return List.of();
    }
}
