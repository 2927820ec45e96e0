// Stand-in for Pixelmon's PixelmonEntity: the mob showing a Pokemon, with a ProxyPathNavigation and Pixelmon's look settings.
package com.pixelmonmod.pixelmon.entities.pixelmon;

import com.pixelmonmod.pixelmon.ai.naivgator.ProxyPathNavigation;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.registries.PixelmonDamageTypes;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.client.render.shader.ShaderParameters;
import com.pixelmonmod.pixelmon.entities.SpawnLocationType;
import com.pixelmonmod.pixelmon.entities.npcs.registry.DropItemRegistry;
import com.pixelmonmod.pixelmon.entities.pokeballs.PokeBallEntity;
import com.pixelmonmod.pixelmon.init.registry.EntityRegistration;

import java.awt.Color;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PixelmonEntity extends AbstractInteractionsEntity {
    public BattleController battleController;
    public PokeBallEntity hitByPokeball;
    public boolean canDespawn = true;
    private Pokemon pokemon;
    private boolean disableNametag;
    private float pixelmonScale = 1.0F;
    private Color color;
    private ShaderParameters shaderParameters;
    private SpawnLocationType spawnLocation = SpawnLocationType.LAND;

    public PixelmonEntity(EntityType<? extends PixelmonEntity> type, Level level) {
        super(type, level);
    }

    public PixelmonEntity(Level level) {
        this(EntityRegistration.PIXELMON, level);
    }

    public PixelmonEntity(Level level, Pokemon pokemon) {
        this(level);
        setPokemon(pokemon);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new ProxyPathNavigation(this, level);
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    /** Shows this Pokemon: the entity takes its UUID and Pixelmon rebuilds the AI. */
    public void setPokemon(Pokemon pokemon) {
        this.pokemon = pokemon;
        pokemon.setPixelmonEntity(this);
        setUUID(pokemon.getUUID());
        resetAI();
    }

    /** Pixelmon rebuilds the AI whenever the entity joins a level. */
    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        resetAI();
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Pixelmon's death loot is for deaths outside battle only.
        if (battleController != null || source.is(PixelmonDamageTypes.BATTLE_DAMAGE)) return;
        for (ItemStack stack : DropItemRegistry.getDropsForPokemon(this)) spawnAtLocation(stack);
    }

    public boolean isDisableNametag() {
        return disableNametag;
    }

    public void setDisableNametag(boolean disableNametag) {
        this.disableNametag = disableNametag;
    }

    public float getPixelmonScale() {
        return pixelmonScale;
    }

    public void setPixelmonScale(float pixelmonScale) {
        this.pixelmonScale = pixelmonScale;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public ShaderParameters getShaderParameters() {
        return shaderParameters;
    }

    public void setShaderParameters(ShaderParameters shaderParameters) {
        this.shaderParameters = shaderParameters;
    }

    public SpawnLocationType getSpawnLocation() {
        return spawnLocation;
    }

    public void setSpawnLocation(SpawnLocationType spawnLocation) {
        this.spawnLocation = spawnLocation;
    }
}
