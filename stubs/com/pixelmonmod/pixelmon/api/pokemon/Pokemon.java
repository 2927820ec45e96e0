// Stand-in for Pixelmon's Pokemon: species, form, palette, size, nickname, flags, persistent data, owner and storage, saved to NBT.
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.Gender;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.GenderProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.api.storage.PokemonStorage;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Pokemon {
    private UUID uuid = UUID.randomUUID();
    private Species species;
    private Stats form;
    private Gender gender = Gender.NONE;
    private String palette = "none";
    private double size = 1.0;
    private String nickname;
    private boolean egg;
    private final Set<String> flags = new LinkedHashSet<>();
    private CompoundTag persistentData = new CompoundTag();
    private UUID owner;
    private PokemonStorage storage;
    private PixelmonEntity entity;

    Pokemon(Species species) {
        this.species = species;
        this.form = species.getFirstForm();
        if (!form.getGenderProperties().isEmpty()) this.gender = form.getGenderProperties().get(0).getGender();
        this.size = form.getGrowthData().mean();
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Species getSpecies() {
        return species;
    }

    /** Changes species (as evolution does), keeping the form and palette names where the new species has them. */
    public void setSpecies(Species species) {
        Stats same = species.getForm(form.getName());
        this.species = species;
        this.form = same != null ? same : species.getFirstForm();
        if (form.getGenderProperties(gender) == null && !form.getGenderProperties().isEmpty()) {
            gender = form.getGenderProperties().get(0).getGender();
        }
    }

    public Stats getForm() {
        return form;
    }

    public void setForm(Stats form) {
        this.form = form;
    }

    public Gender getGender() {
        return gender;
    }

    public GenderProperties getGenderProperties() {
        return form.getGenderProperties(gender);
    }

    /** The worn palette of the current form and gender, falling back to the default one. */
    public PaletteProperties getPalette() {
        GenderProperties gp = getGenderProperties();
        if (gp == null) return null;
        PaletteProperties p = gp.getPalette(palette);
        return p != null ? p : gp.getDefaultPalette();
    }

    public void setPalette(PaletteProperties palette) {
        this.palette = palette.getName();
    }

    public void setPalette(String palette) {
        this.palette = palette;
    }

    public boolean isShiny() {
        PaletteProperties p = getPalette();
        return p != null && p.isShiny();
    }

    public void setShiny(boolean shiny) {
        this.palette = shiny ? "shiny" : "none";
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public boolean hasNickname() {
        return nickname != null && !nickname.isEmpty();
    }

    public Component getNickname() {
        return hasNickname() ? Component.literal(nickname) : null;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isEgg() {
        return egg;
    }

    public boolean hasFlag(String flag) {
        return flags.contains(flag);
    }

    public void addFlag(String flag) {
        flags.add(flag);
    }

    public void removeFlag(String flag) {
        flags.remove(flag);
    }

    public boolean isUncatchable() {
        return hasFlag("uncatchable");
    }

    public boolean isUnbattleable() {
        return hasFlag("unbattleable");
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public UUID getOwnerPlayerUUID() {
        return owner;
    }

    public PokemonStorage getStorage() {
        return storage;
    }

    /** Called by a storage when it takes or releases this Pokemon. */
    public void setStorage(PokemonStorage storage, UUID owner) {
        this.storage = storage;
        this.owner = owner;
    }

    public Optional<PixelmonEntity> getPixelmonEntity() {
        return Optional.ofNullable(entity);
    }

    /** Called by the entity that shows this Pokemon in a level. */
    public void setPixelmonEntity(PixelmonEntity entity) {
        this.entity = entity;
    }

    /** Its entity if it is out in a level, else a new entity placed there (null if the level refuses it). */
    public PixelmonEntity getOrSpawnPixelmon(Level level, double x, double y, double z) {
        if (entity != null && !entity.isRemoved()) return entity;
        PixelmonEntity e = new PixelmonEntity(level, this);
        e.setPos(x, y, z);
        return level.addFreshEntity(e) ? e : null;
    }

    public PokemonBase toBase() {
        return new PokemonBase(species.getName(), form.getName(), gender, palette);
    }

    public CompoundTag writeToNBT(CompoundTag nbt, HolderLookup.Provider provider) {
        nbt.putUUID("UUID", uuid);
        nbt.putString("Species", species.getName());
        nbt.putString("Form", form.getName());
        nbt.putString("Gender", gender.name());
        nbt.putString("Palette", palette);
        nbt.putDouble("Size", size);
        if (hasNickname()) nbt.putString("Nickname", nickname);
        if (egg) nbt.putBoolean("Egg", true);
        ListTag flagList = new ListTag();
        for (String f : flags) flagList.add(StringTag.valueOf(f));
        nbt.put("Flags", flagList);
        nbt.put("PersistentData", persistentData.copy());
        if (owner != null) nbt.putUUID("Owner", owner);
        return nbt;
    }

    public Pokemon readFromNBT(CompoundTag nbt, HolderLookup.Provider provider) {
        if (nbt.hasUUID("UUID")) uuid = nbt.getUUID("UUID");
        if (nbt.contains("Form")) {
            Stats f = species.getForm(nbt.getString("Form"));
            if (f != null) form = f;
        }
        if (nbt.contains("Gender")) gender = Gender.valueOf(nbt.getString("Gender"));
        if (nbt.contains("Palette")) palette = nbt.getString("Palette");
        if (nbt.contains("Size")) size = nbt.getDouble("Size");
        nickname = nbt.contains("Nickname") ? nbt.getString("Nickname") : null;
        egg = nbt.getBoolean("Egg");
        flags.clear();
        ListTag flagList = nbt.getList("Flags", Tag.TAG_STRING);
        for (int i = 0; i < flagList.size(); i++) flags.add(flagList.getString(i));
        persistentData = nbt.getCompound("PersistentData").copy();
        owner = nbt.hasUUID("Owner") ? nbt.getUUID("Owner") : null;
        return this;
    }

    static Species speciesOf(CompoundTag nbt) {
        String name = nbt.getString("Species");
        Species s = PixelmonSpecies.fromName(name).map(v -> v.getValueUnsafe()).orElse(null);
        if (s == null) throw new IllegalArgumentException("Unknown species '" + name + "'");
        return s;
    }
}
