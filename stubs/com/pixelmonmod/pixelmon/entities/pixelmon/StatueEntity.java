// Stand-in for Pixelmon's StatueEntity: a still Pokemon figure with form, palette, texture type and a held animation frame.
package com.pixelmonmod.pixelmon.entities.pixelmon;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.GenderProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;
import com.pixelmonmod.pixelmon.client.render.shader.ShaderParameters;
import com.pixelmonmod.pixelmon.enums.EnumStatueTextureType;
import com.pixelmonmod.pixelmon.init.registry.EntityRegistration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class StatueEntity extends Mob {
    public boolean canDespawn = true;
    private Pokemon pokemon;
    private Stats form;
    private String palette = "none";
    private EnumStatueTextureType textureType = EnumStatueTextureType.OriginalTexture;
    private String animation = "idle";
    private boolean animated = true;
    private int animationFrame;
    private float pixelmonScale = 1.0F;
    private ShaderParameters shaderParameters;

    public StatueEntity(EntityType<? extends StatueEntity> type, Level level) {
        super(type, level);
    }

    public StatueEntity(Level level) {
        this(EntityRegistration.STATUE, level);
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    /** Takes the Pokemon's look: its form and palette. */
    public void setPokemon(Pokemon pokemon) {
        this.pokemon = pokemon;
        this.form = pokemon.getForm();
        PaletteProperties p = pokemon.getPalette();
        this.palette = p == null ? "none" : p.getName();
    }

    public Stats getForm() {
        return form;
    }

    public void setForm(Stats form) {
        this.form = form;
    }

    /** The palette of that name on the statue's form, falling back to the default one. */
    public PaletteProperties getPalette() {
        GenderProperties gp = form == null || pokemon == null ? null : form.getGenderProperties(pokemon.getGender());
        if (gp == null) return null;
        PaletteProperties p = gp.getPalette(palette);
        return p != null ? p : gp.getDefaultPalette();
    }

    public void setPalette(String palette) {
        this.palette = palette;
    }

    public EnumStatueTextureType getTextureType() {
        return textureType;
    }

    public void setTextureType(EnumStatueTextureType textureType) {
        this.textureType = textureType;
    }

    public String getAnimation() {
        return animation;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public int getAnimationFrame() {
        return animationFrame;
    }

    public void setAnimationFrame(int animationFrame) {
        this.animationFrame = animationFrame;
    }

    public float getPixelmonScale() {
        return pixelmonScale;
    }

    public void setPixelmonScale(float pixelmonScale) {
        this.pixelmonScale = pixelmonScale;
    }

    public ShaderParameters getShaderParameters() {
        return shaderParameters;
    }

    public void setShaderParameters(ShaderParameters shaderParameters) {
        this.shaderParameters = shaderParameters;
    }
}
