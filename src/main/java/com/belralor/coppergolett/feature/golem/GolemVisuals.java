/*
 * Picks and enforces a golem entity's look for an oxidation stage by combining a form swap, a
 * palette choice, an entity colour and an overlay shader. apply first works out the effective
 * mode, where PALETTE drops to TINT_AND_OVERLAY when the species has no form for that stage. It
 * then either wears the stage form and clears colour and shader, or moves off any stage form to
 * the species' first form and sets tint and overlay as the mode asks. reassert makes the same
 * checks and calls apply only on a mismatch, backing off whenever a shader other than the
 * configured overlay is present. wear is the form-and-palette step shared by apply, applyForm and
 * clear.
 */
package com.belralor.coppergolett.feature.golem;

import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.feature.statue.GolettModelPatches;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.GenderProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;
import com.pixelmonmod.pixelmon.client.render.shader.ShaderParameters;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.awt.Color;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The golem's look per oxidation stage.
 *
 * <p>In {@link GolemConfig.VisualMode#PALETTE} mode the golem wears the stage form
 * provided by {@link GolettModelPatches} together with its default or shiny palette.
 * If a stage has no such form, PALETTE falls back to
 * {@link GolemConfig.VisualMode#TINT_AND_OVERLAY}.
 *
 * <p>{@link GolemConfig.VisualMode#TINT} / {@link GolemConfig.VisualMode#OVERLAY} wear the
 * default form and apply a colour tint and/or an overlay shader instead.
 */
public final class GolemVisuals {
    /**
     * Static helpers only; never instantiated.
     */
    private GolemVisuals() {
    }

    /** Apply {@code e}'s current-stage look. */
    public static void apply(PixelmonEntity e, GolemConfig.Snapshot cfg) {
        // Reads the entity's current stage from CopperGolem and delegates, so both overloads share
        // one code path.
        apply(e, cfg, CopperGolem.stage(e));
    }

    /** Apply the given gameplay stage's look. */
    public static void apply(PixelmonEntity e, GolemConfig.Snapshot cfg, int stageIndex) {
        GolemConfig.Stage stage = cfg.stage(stageIndex);
        // Uses the effective mode rather than cfg.visualMode(), so a stage without a stage form
        // gets tint and overlay instead of a PALETTE look it cannot wear.
        GolemConfig.VisualMode mode = effectiveMode(e, cfg, stageIndex);
        Pokemon pokemon = e.getPokemon();
        // The shiny flag comes from CopperGolem, not from the worn palette, so the palette is
        // corrected to match it rather than the other way round.
        boolean shiny = CopperGolem.shiny(e);

        // The stage form is non-null in this branch, because effectiveMode returns PALETTE only
        // when GolettModelPatches has one.
        if (mode == GolemConfig.VisualMode.PALETTE) {
            // Wear the stage's form and palette.
            wear(pokemon, GolettModelPatches.stageForm(pokemon.getSpecies(), stageIndex), shiny);
            e.setColor(null);             // no entity tint; the texture comes from the palette
            e.setShaderParameters(null);
            return;
        }
        // TINT / OVERLAY: leave any stage form for the species' first form and wear the
        // matching default or shiny palette.
        wear(pokemon, GolettModelPatches.isStageForm(pokemon.getForm()) ? pokemon.getSpecies().getFirstForm() : null, shiny);

        boolean tint = mode == GolemConfig.VisualMode.TINT || mode == GolemConfig.VisualMode.TINT_AND_OVERLAY;
        boolean overlay = mode == GolemConfig.VisualMode.OVERLAY || mode == GolemConfig.VisualMode.TINT_AND_OVERLAY;
        // Color(int) takes the low 24 bits of the stage tint as RGB with full alpha; null removes
        // any tint left from an earlier mode.
        e.setColor(tint ? new Color(stage.tint()) : null);
        // Null clears any shader, including one from a previous mode or stage.
        e.setShaderParameters(overlay ? overlay(cfg, stage) : null);
    }

    /**
     * Wear this instance's proper form and palette: the stage form in PALETTE mode
     * when one exists, otherwise the species' first form if a stage form is worn.
     *
     * @param stageIndex the stage whose form to wear
     * @param shiny      whether to wear the shiny variant
     */
    public static void applyForm(Pokemon pokemon, GolemConfig.Snapshot cfg, int stageIndex, boolean shiny) {
        // Touches only the Pokemon's form and palette, never an entity's colour or shader.
        Stats stageForm = GolettModelPatches.stageForm(pokemon.getSpecies(), stageIndex);
        // Mirrors effectiveMode: without PALETTE mode or without a stage form, the Pokemon leaves
        // any stage form and only its palette is fixed.
        if (cfg.visualMode() != GolemConfig.VisualMode.PALETTE || stageForm == null) {
            wear(pokemon, GolettModelPatches.isStageForm(pokemon.getForm())
                    ? pokemon.getSpecies().getFirstForm() : null, shiny);
            return;
        }
        wear(pokemon, stageForm, shiny);
    }

    /**
     * Swap to {@code form} (if given) and wear the matching palette — but only if the
     * current palette is wrong, so a correct golem is not touched again.
     */
    private static void wear(Pokemon pokemon, @Nullable Stats form, boolean shiny) {
        // Identity comparison, so setForm runs only when the object really differs.
        if (form != null && pokemon.getForm() != form) {
            pokemon.setForm(form);
        }
        PaletteProperties current = pokemon.getPalette();
        // Read after the possible swap, so the stage-form palette rule checks the form now worn.
        boolean stageForm = GolettModelPatches.isStageForm(pokemon.getForm());
        // Example: a non-shiny golem on a stage form that wears a palette named "shiny" fails the
        // name check and counts as wrong.
        boolean wrong = current == null
                || GolettModelPatches.isOurs(current.getName())   // drifted onto one of our own palette names
                || current.isShiny() != shiny
                // On a stage form the only correct palettes are "none" and "shiny".
                || (stageForm && !current.getName().equals(shiny ? "shiny" : "none"));
        if (!wrong) {
            return; // already correct — leave it be
        }
        // Without gender properties no palette can be looked up, so the current palette is kept
        // even though it was judged wrong.
        GenderProperties gp = pokemon.getGenderProperties();
        if (gp == null) {
            return;
        }
        // A shiny golem whose species has no "shiny" palette gets the default palette instead.
        PaletteProperties want = shiny && gp.getPalette("shiny") != null ? gp.getPalette("shiny") : gp.getDefaultPalette();
        // Skips setPalette when the wanted palette is already the same object.
        if (want != null && want != current) {
            pokemon.setPalette(want);
        }
    }

    /**
     * The cheap counterpart to {@link #apply}: re-applies the look only when something
     * is actually wrong. A foreign shader (one that isn't the configured overlay) is
     * left alone and blocks any change.
     */
    public static void reassert(PixelmonEntity e, GolemConfig.Snapshot cfg, int stageIndex) {
        // Same effective mode as apply, so both agree on when PALETTE drops to tint and overlay.
        GolemConfig.VisualMode mode = effectiveMode(e, cfg, stageIndex);
        if (mode == GolemConfig.VisualMode.PALETTE) {
            // A foreign shader is present: don't interfere.
            ShaderParameters cur = e.getShaderParameters();
            // A shader counts as ours only if it is not flagged onlyShader, has an id, and that
            // id's string equals the configured overlay shader.
            boolean oursShader = cur != null && !cur.onlyShader() && cur.getId() != null
                    && cur.getId().toString().equals(cfg.overlayShader());
            if (cur != null && !oursShader) {
                return;
            }
            // A correct instance (stage form + its own palette, no tint or shader) is not re-touched.
            Pokemon pokemon = e.getPokemon();
            PaletteProperties p = pokemon.getPalette();
            boolean shiny = CopperGolem.shiny(e);
            // The form is compared by identity with the stage form; the palette name rule matches
            // the one in wear.
            boolean look = pokemon.getForm() == GolettModelPatches.stageForm(pokemon.getSpecies(), stageIndex)
                    && p != null && p.getName().equals(shiny ? "shiny" : "none");
            // In PALETTE mode any shader, even our own overlay, and any colour are wrong, so apply
            // runs to clear them.
            if (!look || cur != null || e.getColor() != null) {
                apply(e, cfg, stageIndex);
            }
            return;
        }
        boolean tint = mode == GolemConfig.VisualMode.TINT || mode == GolemConfig.VisualMode.TINT_AND_OVERLAY;
        boolean overlay = mode == GolemConfig.VisualMode.OVERLAY || mode == GolemConfig.VisualMode.TINT_AND_OVERLAY;
        ShaderParameters cur = e.getShaderParameters();
        // Only our own overlay counts, even in a mode without overlay; a foreign shader blocks any change.
        boolean ours = cur != null && !cur.onlyShader() && cur.getId() != null
                && cur.getId().toString().equals(cfg.overlayShader());
        if (cur != null && !ours) {
            return;
        }
        // want is null when tint is off, so Objects.equals accepts an entity with no colour and
        // rejects one with any colour.
        Color want = tint ? new Color(cfg.stage(stageIndex).tint()) : null;
        boolean colourOk = Objects.equals(want, e.getColor());
        // Example: OVERLAY mode with no shader gives overlay true and cur null, so shaderOk is
        // false and apply runs.
        boolean shaderOk = overlay == (cur != null);  // overlay wanted iff shader present
        // Outside PALETTE mode the golem must not wear a stage form.
        boolean formOk = !GolettModelPatches.isStageForm(e.getPokemon().getForm());
        if (!colourOk || !shaderOk || !formOk) {
            apply(e, cfg, stageIndex);
        }
    }

    /** PALETTE degrades to TINT_AND_OVERLAY for a stage without a stage form. */
    private static GolemConfig.VisualMode effectiveMode(PixelmonEntity e, GolemConfig.Snapshot cfg, int stageIndex) {
        // Any non-PALETTE mode is used as configured.
        if (cfg.visualMode() != GolemConfig.VisualMode.PALETTE) {
            return cfg.visualMode();
        }
        return GolettModelPatches.stageForm(e.getPokemon().getSpecies(), stageIndex) != null
                ? GolemConfig.VisualMode.PALETTE : GolemConfig.VisualMode.TINT_AND_OVERLAY;
    }

    /**
     * Strip all effects (tint + shader) and wear the base (non-stage) form and the
     * matching default or shiny palette — back to the plain Golett look.
     */
    public static void clear(PixelmonEntity e, boolean shiny) {
        // Colour and shader are dropped first, whatever the configured mode.
        e.setColor(null);
        e.setShaderParameters(null);
        Pokemon pokemon = e.getPokemon();
        wear(pokemon, GolettModelPatches.isStageForm(pokemon.getForm()) ? pokemon.getSpecies().getFirstForm() : null, shiny);
    }

    /** The overlay {@link ShaderParameters} for the given stage. */
    public static ShaderParameters overlayFor(GolemConfig.Snapshot cfg, int stageIndex) {
        // Builds a new parameter set on each call from the stage's settings.
        return overlay(cfg, cfg.stage(stageIndex));
    }

    private static ShaderParameters overlay(GolemConfig.Snapshot cfg, GolemConfig.Stage stage) {
        // Splits a packed 0xRRGGBB int; example 0x336699 with overlayAlpha 0.5 gives red 51, green
        // 102, blue 153 and alpha round(127.5) = 128.
        int rgb = stage.overlay();
        // overlayAlpha must lie in 0..1, or the Color constructor throws for an alpha above 255 or
        // below 0.
        Color color = new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF,
                Math.round(stage.overlayAlpha() * 255f));
        // ResourceLocation.parse throws if the configured shader string is not a valid resource
        // id.
        ShaderParameters.Builder b = ShaderParameters.builder()
                .id(ResourceLocation.parse(cfg.overlayShader()))
                .modelAndShader()
                .full()
                .renderColor(color)
                .blendFactors(cfg.overlayBlendSrc(), cfg.overlayBlendDst());
        // Chooses whether the overlay is drawn with the model texture or as plain colour, per
        // config.
        if (cfg.overlayWithTexture()) {
            b.texture();
        } else {
            b.noTexture();
        }
        return b.build();
    }
}
