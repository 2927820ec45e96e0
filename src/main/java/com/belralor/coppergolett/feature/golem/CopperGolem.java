/*
 * Keeps all copper-golem state in one compound under KEY inside the Pokemon's persistent data, so
 * the state travels with the Pokemon and not with the entity. Every accessor reads that compound
 * through data(), and is() treats its presence as the golem marker. Spawning builds the compound,
 * creates the entity and runs applyPersistentState before the entity joins the level. Oxidation
 * moves forward in tickOxidation using a countdown kept in the same compound, and every stage
 * change clears that countdown. Catching moves the golem into a smaller compound under CAUGHT_KEY,
 * after which only the caught* methods and the caught-look helpers apply to it.
 */
package com.belralor.coppergolett.feature.golem;

import com.belralor.coppergolett.CopperGolett;
import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.feature.oxidation.CopperEffects;
import com.pixelmonmod.pixelmon.ai.naivgator.ProxyPathNavigation;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.entities.SpawnLocationType;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Helpers for the copper Golett: build the data block, spawn it, and read its state. The state
 * lives in the Pokemon's persistent NBT: oxidation stage and countdowns, wax, the item it's
 * carrying, its builder and the copper chest it calls home.
 */
public final class CopperGolem {

    private CopperGolem() {}

    /** Copper-golem data compound key in Pokemon persistent data. */
    public static final String KEY = "CopperGolett";
    /** The compound a caught golem converts to — see {@link #convertCaught}. */
    public static final String CAUGHT_KEY = "CopperGolettCaught";
    /**
     * Written as "v" into each new data compound at spawn; nothing in this class reads it back.
     */
    private static final int FORMAT = 1;
    /**
     * Every stage read or write clamps to 0..STAGE_COUNT-1, so stage 3 is fully oxidized and is
     * the only stage where the statue countdown runs.
     */
    public static final int STAGE_COUNT = 4;
    /** Per-stage names: copper, exposed, weathered, oxidized. */
    public static final String[] STAGE_NAMES = {"copper", "exposed", "weathered", "oxidized"};
    /** Legacy flags stripped from every golem in {@link #applyPersistentState}. */
    private static final String[] LEGACY_FLAGS = {"untradeable", "undexable"};

    // ---- recognition & NBT ----

    public static boolean is(@Nullable Entity entity) {
        // Null and non-Pixelmon entities fail the instanceof pattern and give false without
        // calling getPokemon.
        return entity instanceof PixelmonEntity p && is(p.getPokemon());
    }

    public static boolean is(@Nullable Pokemon pokemon) {
        // Only the presence of KEY counts, so a caught golem, which holds CAUGHT_KEY instead, is
        // not recognised here.
        return pokemon != null && pokemon.getPersistentData().contains(KEY);
    }

    public static CompoundTag data(PixelmonEntity entity) {
        // If KEY is absent, CompoundTag.getCompound returns a new empty compound that is not
        // stored, so anything written through it is not kept.
        return entity.getPokemon().getPersistentData().getCompound(KEY);
    }

    // ---- state ----

    public static int stage(PixelmonEntity e) {
        // A missing "stage" reads as 0, and an out-of-range stored value is clamped, so a stored 7
        // reads as 3.
        return Math.max(0, Math.min(STAGE_COUNT - 1, data(e).getInt("stage")));
    }

    /** Sets the stage, clears the oxidation and statue countdowns, and reapplies the visuals. */
    public static void setStage(PixelmonEntity e, int stage) {
        CompoundTag d = data(e);
        d.putInt("stage", Math.max(0, Math.min(STAGE_COUNT - 1, stage)));
        // Dropping both countdowns makes the next tick roll a fresh delay for the new stage
        // instead of carrying over the old remainder.
        d.remove("oxLeft");
        d.remove("statueLeft");
        // Runs after the stage is written, so the visuals pick up the new stage.
        GolemVisuals.apply(e, GolemConfig.get());
    }

    public static void setWaxed(PixelmonEntity e, boolean waxed) {
        data(e).putBoolean("waxed", waxed);
        if (waxed) {
            // Waxing stops both countdowns.
            data(e).remove("oxLeft");
            data(e).remove("statueLeft");
        }
    }

    /**
     * Advances the golem's oxidation by {@code elapsed} ticks and reports whether it should turn
     * into a statue now ({@code true}).
     *
     * <p>Below Oxidized it walks the stage up after a randomized delay
     * ({@link CopperEffects#rollTicks}), keeping the countdown in the golem's NBT. At Oxidized, when
     * statues are enabled and the golem is neither in battle nor hit by a Poké Ball, a second
     * countdown decides when it becomes a statue. Waxed golems skip all of it.
     */
    static boolean tickOxidation(PixelmonEntity e, int elapsed) {
        // Checked before the stage, so a waxed golem at Oxidized never starts or advances a statue
        // countdown.
        if (waxed(e)) return false;
        int stage = stage(e);
        if (stage >= STAGE_COUNT - 1) {
            GolemConfig.Statue st = GolemConfig.get().statue();
            // Returning here leaves any stored statueLeft untouched, so the countdown pauses
            // during a battle or ball hit and resumes afterwards.
            if (!st.enabled() || e.battleController != null || e.hitByPokeball != null) return false;
            CompoundTag d = data(e);
            // For example, a stored 300 with elapsed 100 stores 200 and returns false, while a
            // stored 80 with elapsed 100 reaches -20 and triggers the statue.
            int left = d.contains("statueLeft")
                    ? d.getInt("statueLeft")
                    : CopperEffects.rollTicks(e.getRandom(), st.ticksMin(), st.ticksMax());
            left -= elapsed;
            if (left > 0) {
                d.putInt("statueLeft", left);
                return false;
            }
            // Removed so that, if the caller does not turn the golem into a statue, a later call
            // rolls a new countdown rather than triggering at once.
            d.remove("statueLeft");
            return true;
        }
        GolemConfig.Oxidation cfg = GolemConfig.get().oxidation();
        // With golem oxidation switched off, any existing oxLeft is left as it was.
        if (!cfg.golemsOxidize()) return false;
        CompoundTag d = data(e);
        // On the first call the newly rolled delay is reduced by elapsed straight away.
        int left = d.contains("oxLeft")
                ? d.getInt("oxLeft")
                : CopperEffects.rollTicks(e.getRandom(), cfg.golemTicksMin(), cfg.golemTicksMax());
        left -= elapsed;
        if (left > 0) {
            d.putInt("oxLeft", left);
        } else {
            // setStage clears oxLeft, so at most one stage passes per call even when elapsed
            // exceeds the delay; reaching Oxidized still returns false, and the statue countdown
            // starts on a later call.
            setStage(e, stage + 1);
        }
        return false;
    }

    /**
     * Ticks left until the next oxidation stage; {@code -1} when golems don't oxidize, the golem is
     * waxed or fully oxidized, or no countdown has started yet.
     */
    public static int oxidationTicksLeft(PixelmonEntity e) {
        if (GolemConfig.get().oxidation().golemsOxidize() && !waxed(e) && stage(e) < STAGE_COUNT - 1) {
            CompoundTag d = data(e);
            // A golem that has never been ticked has no oxLeft yet and so reports -1 as well.
            return d.contains("oxLeft") ? d.getInt("oxLeft") : -1;
        }
        return -1;
    }

    /** Whether this golem (live or caught) was rolled shiny by the mod. */
    public static boolean shiny(PixelmonEntity e) {
        Pokemon p = e.getPokemon();
        // The live compound is checked first, then the caught one; a Pokemon with neither gives
        // false.
        if (is(p)) return p.getPersistentData().getCompound(KEY).getBoolean("shiny");
        return isCaught(p) && p.getPersistentData().getCompound(CAUGHT_KEY).getBoolean("shiny");
    }

    // ---- carried item ----

    public static boolean waxed(PixelmonEntity e) {
        return data(e).getBoolean("waxed");
    }

    public static ItemStack carried(PixelmonEntity e) {
        CompoundTag d = data(e);
        // Item data is encoded against the level's registries, so both reading and saving need
        // registryAccess.
        return d.contains("carry")
                ? ItemStack.parseOptional(e.registryAccess(), d.getCompound("carry"))
                : ItemStack.EMPTY;
    }

    /** Sets (or clears, when empty) the carried item; clearing also forgets where it came from. */
    public static void setCarried(PixelmonEntity e, ItemStack stack) {
        CompoundTag d = data(e);
        // An empty stack clears the origin too, so carriedFrom never points at a source for items
        // the golem no longer holds.
        if (stack.isEmpty()) {
            d.remove("carry");
            d.remove("carryFrom");
        } else {
            // Only "carry" is replaced here; an earlier "carryFrom" stays unless the
            // three-argument overload overwrites it.
            d.put("carry", stack.save(e.registryAccess()));
        }
    }

    /** Like {@link #setCarried(PixelmonEntity, ItemStack)} but also remembers where the items came from. */
    public static void setCarried(PixelmonEntity e, ItemStack stack, BlockPos from) {
        setCarried(e, stack);
        // The position is packed into one long and read back by carriedFrom with BlockPos.of; for
        // an empty stack the origin is ignored because the delegated call already cleared it.
        if (!stack.isEmpty()) data(e).putLong("carryFrom", from.asLong());
    }

    /** Where the currently carried items were taken from, if recorded. */
    @Nullable
    public static BlockPos carriedFrom(PixelmonEntity e) {
        CompoundTag d = data(e);
        return d.contains("carryFrom") ? BlockPos.of(d.getLong("carryFrom")) : null;
    }

    // ---- sorting memory ----

    /** The golem's sorting memory compound, created on first use. */
    public static CompoundTag sortMemory(PixelmonEntity e) {
        CompoundTag d = data(e);
        // 10 is the NBT compound type id, so a "sortMem" entry of any other type is replaced; the
        // returned compound is the stored one, so edits to it persist.
        if (!d.contains("sortMem", Tag.TAG_COMPOUND)) d.put("sortMem", new CompoundTag());
        return d.getCompound("sortMem");
    }

    // ---- ownership / build data ----

    @Nullable
    public static UUID builder(PixelmonEntity e) {
        CompoundTag d = data(e);
        // hasUUID also checks the stored form, so a missing or malformed entry gives null.
        return d.hasUUID("builder") ? d.getUUID("builder") : null;
    }

    /** The golem's home copper chest, if one is recorded. */
    @Nullable
    public static BlockPos home(PixelmonEntity e) {
        CompoundTag d = data(e);
        // Written at spawn as a packed long from the home BlockPos.
        return d.contains("home") ? BlockPos.of(d.getLong("home")) : null;
    }

    // ---- spawning ----

    /** Spawns a golem with a 1-in-N shiny roll from the config (no shinies when N is 0 or less). */
    @Nullable
    public static PixelmonEntity spawn(ServerLevel level, double x, double y, double z, float yaw, int stage, boolean waxed, @Nullable UUID builder, @Nullable BlockPos home) {
        int chance = GolemConfig.get().shinyChance();
        // The chance is 1 in chance: 4096 gives 1/4096 and 1 makes every golem shiny; the chance >
        // 0 guard also keeps nextInt from getting a non-positive bound.
        boolean shiny = chance > 0 && level.random.nextInt(chance) == 0;
        return spawn(level, x, y, z, yaw, stage, waxed, shiny, builder, home);
    }

    /** Spawns a Golett carrying the copper-golem marker NBT. */
    @Nullable
    public static PixelmonEntity spawn(ServerLevel level, double x, double y, double z, float yaw, int stage, boolean waxed, boolean shiny, @Nullable UUID builder, @Nullable BlockPos home) {
        Species golett = PixelmonSpecies.GOLETT.getValueUnsafe();
        // A missing species is logged and nothing is created, so callers must handle a null
        // return.
        if (golett == null) {
            CopperGolett.LOGGER.error("[{}] Golett species is not loaded; cannot spawn a Copper Golem.", CopperGolett.MOD_ID);
            return null;
        }

        Pokemon pokemon = PokemonFactory.create(golett);
        pokemon.setShiny(false); // shininess is tracked by the mod in its own NBT

        // Use the form's mean size.
        pokemon.setSize(pokemon.getForm().getGrowthData().mean());

        CompoundTag d = new CompoundTag();
        d.putInt("v", FORMAT);
        d.putInt("stage", Math.max(0, Math.min(STAGE_COUNT - 1, stage)));
        d.putBoolean("waxed", waxed);
        // Written only when true; a missing key reads as false in shiny().
        if (shiny) d.putBoolean("shiny", true);
        if (builder != null) d.putUUID("builder", builder);
        if (home != null) d.putLong("home", home.asLong());
        // Attached before spawnPokemon, so applyPersistentState and is() already see the golem
        // data when the entity is set up.
        pokemon.getPersistentData().put(KEY, d);

        // Returns null when the level refuses the entity, even though the Pokemon was created.
        return spawnPokemon(level, pokemon, x, y, z, yaw);
    }

    /** Adds or removes a Pixelmon flag without duplicating the entry. */
    private static void setFlag(Pokemon pokemon, String flag, boolean on) {
        // Checking hasFlag first means repeated calls neither add a duplicate entry nor remove a
        // flag that is absent.
        if (on && !pokemon.hasFlag(flag)) pokemon.addFlag(flag);
        else if (!on && pokemon.hasFlag(flag)) pokemon.removeFlag(flag);
    }

    // ---- caught golems ----

    /** Whether {@code pokemon} is a caught copper golem. */
    public static boolean isCaught(@Nullable Pokemon pokemon) {
        return pokemon != null && pokemon.getPersistentData().contains(CAUGHT_KEY);
    }

    /**
     * Converts a golem into a caught Pokemon: its goals are cleared, the carried stack is dropped
     * (at the entity, or at the ball or catcher when there is no entity), and only stage, wax and
     * shininess are kept under {@link #CAUGHT_KEY}. The golem's restriction flags are removed and
     * the configured nickname is applied when it has none.
     */
    public static void convertCaught(Pokemon pokemon, @Nullable PixelmonEntity entity, @Nullable ServerPlayer catcher, @Nullable Entity ball) {
        CompoundTag d = pokemon.getPersistentData().getCompound(KEY);
        ItemStack carried = ItemStack.EMPTY;
        if (entity != null) {
            // Goals are cleared first, so no work goal acts on the golem while its carried stack
            // is being dropped.
            GolemGoals.clear(entity);
            carried = carried(entity);
            // spawnAtLocation drops the stack at the entity's position.
            if (!carried.isEmpty()) entity.spawnAtLocation(carried);
            // The hidden nametag only mattered while the golem was a worker.
            entity.setDisableNametag(false);
        } else if (d.contains("carry") && catcher != null) {
            // No entity to drop from: drop at the ball if it's in the catcher's level, else at the catcher.
            carried = ItemStack.parseOptional(catcher.registryAccess(), d.getCompound("carry"));
            if (!carried.isEmpty()) {
                // The ball is used only when it is in the catcher's level; otherwise its
                // coordinates would belong to another dimension.
                Entity at = ball != null && ball.level() == catcher.level() ? ball : catcher;
                ItemEntity item = new ItemEntity(catcher.level(), at.getX(), at.getY() + 0.5D, at.getZ(), carried);
                // The default pickup delay stops the item from being picked up in the same instant
                // it appears.
                item.setDefaultPickUpDelay();
                catcher.level().addFreshEntity(item);
            }
        }

        d.remove("carry");
        CompoundTag caught = new CompoundTag();
        // Only stage, wax and shininess survive the catch; builder, home, countdowns, carried
        // origin and sort memory are all dropped with the old compound.
        caught.putInt("stage", Math.max(0, Math.min(STAGE_COUNT - 1, d.getInt("stage"))));
        caught.putBoolean("waxed", d.getBoolean("waxed"));
        if (d.getBoolean("shiny")) caught.putBoolean("shiny", true);
        // Once KEY is gone is() returns false, so worker-only code no longer treats this Pokemon
        // as a golem.
        pokemon.getPersistentData().remove(KEY);
        pokemon.getPersistentData().put(CAUGHT_KEY, caught);

        // A caught golem is an ordinary Pokemon on its new owner's team.
        for (String flag : new String[]{"uncatchable", "unbattleable", "untradeable", "undexable"}) {
            if (pokemon.hasFlag(flag)) pokemon.removeFlag(flag);
        }

        // For example, the template "Copper {species}" gives "Copper Golett"; an empty template
        // sets nothing, and a player-given nickname is kept.
        String nick = nickFor(GolemConfig.get().caughtNickname(), pokemon.getSpecies().getName());
        if (!nick.isEmpty() && !pokemon.hasNickname()) pokemon.setNickname(nick);
    }

    private static CompoundTag caughtData(Pokemon pokemon) {
        return pokemon.getPersistentData().getCompound(CAUGHT_KEY);
    }

    public static int caughtStage(Pokemon pokemon) {
        // Same clamp as for live golems; a Pokemon without CAUGHT_KEY reads stage 0.
        return Math.max(0, Math.min(STAGE_COUNT - 1, caughtData(pokemon).getInt("stage")));
    }

    public static boolean caughtWaxed(Pokemon pokemon) {
        return caughtData(pokemon).getBoolean("waxed");
    }

    /**
     * Sets a caught golem's oxidation stage and, when caught golems keep their look, updates the
     * live entity's visuals or, without a live entity, the Pokemon's form.
     */
    public static void setCaughtStage(Pokemon pokemon, int stage) {
        CompoundTag d = caughtData(pokemon);
        stage = Math.max(0, Math.min(STAGE_COUNT - 1, stage));
        d.putInt("stage", stage);
        // Clears the countdown so the next tickCaughtOxidation rolls a fresh delay for the new
        // stage.
        d.remove("oxLeft");
        GolemConfig.Snapshot cfg = GolemConfig.get();
        if (!cfg.caughtKeepsLook()) return; // state only, no visuals
        boolean shiny = d.getBoolean("shiny");
        // A missing or removed entity means the change can only go into the Pokemon's form, which
        // is then shown when it is next sent out.
        PixelmonEntity e = pokemon.getPixelmonEntity().orElse(null);
        if (e == null || e.isRemoved()) {
            GolemVisuals.applyForm(pokemon, cfg, stage, shiny);
            return;
        }
        GolemVisuals.apply(e, cfg, stage);
    }

    public static void setCaughtWaxed(Pokemon pokemon, boolean waxed) {
        CompoundTag d = caughtData(pokemon);
        d.putBoolean("waxed", waxed);
        // Only the state changes; the caught golem's visuals are not touched.
        if (waxed) d.remove("oxLeft");
    }

    /**
     * Advances a caught golem's oxidation by {@code elapsed} ticks, using the same randomized
     * per-stage delay as live golems and at most one stage per call. Only runs when caught golems
     * oxidize and keep their look, and never for eggs. Returns whether the NBT changed.
     */
    public static boolean tickCaughtOxidation(Pokemon pokemon, RandomSource random, int elapsed) {
        GolemConfig.Snapshot cfg = GolemConfig.get();
        GolemConfig.Oxidation ox = cfg.oxidation();
        // All three guards return false without touching the NBT, so a stored countdown stays
        // frozen while caught oxidation or the kept look is switched off.
        if (!ox.caughtOxidize() || !cfg.caughtKeepsLook() || pokemon.isEgg()) return false;
        CompoundTag d = caughtData(pokemon);
        int stage = caughtStage(pokemon);
        if (d.getBoolean("waxed") || stage >= STAGE_COUNT - 1) {
            // The boolean tells the caller whether the NBT changed, so a golem with no countdown
            // reports no change.
            if (!d.contains("oxLeft")) return false; // nothing to change
            d.remove("oxLeft"); // waxed or fully oxidized: drop the stale countdown
            return true;
        }
        // For example, a stored 500 with elapsed 200 stores 300 and returns true; a stored 100
        // with elapsed 200 moves up one stage.
        int left = d.contains("oxLeft") ? d.getInt("oxLeft")
                : CopperEffects.rollTicks(random, ox.golemTicksMin(), ox.golemTicksMax());
        left -= elapsed;
        if (left > 0) {
            d.putInt("oxLeft", left);
            // Returns true on every counting call because oxLeft is rewritten each time.
            return true;
        }
        // setCaughtStage removes oxLeft, so a new delay is rolled on the next call and at most one
        // stage passes per call.
        setCaughtStage(pokemon, stage + 1);
        return true;
    }

    /** Replaces each {@code {species}} placeholder in the template with the species name. */
    public static String nickFor(String template, String speciesName) {
        // Every occurrence is replaced; a template without the placeholder comes back unchanged.
        return template.replace("{species}", speciesName);
    }

    /**
     * Updates a caught golem's nickname after it evolved from {@code fromSpecies}. Only a nickname
     * that still equals the template expanded for the old species is changed; an empty template
     * disables this. A {@code {species}} template is expanded for the new species, otherwise the
     * old species name is replaced within the nickname.
     */
    public static void updateNickAfterEvolution(Pokemon pokemon, String fromSpecies) {
        if (!isCaught(pokemon) || !pokemon.hasNickname() || fromSpecies.isEmpty()) return;
        String template = GolemConfig.get().caughtNickname();
        if (template.isEmpty()) return;
        String toSpecies = pokemon.getSpecies().getName();
        String current = pokemon.getNickname().getString();
        // For example, with the template "Copper {species}" and fromSpecies Golett, "Copper
        // Golett" becomes "Copper Golurk"; with the template "Coppy", "Coppy" contains no species
        // name, so nothing changes.
        if (!current.equals(nickFor(template, fromSpecies))) return; // renamed by the player
        String next = template.contains("{species}")
                ? nickFor(template, toSpecies)
                : current.replace(fromSpecies, toSpecies);
        // Skipping an unchanged name avoids an extra setNickname call.
        if (!next.equals(current)) pokemon.setNickname(next);
    }

    /**
     * Re-applies the golem's nametag, scale and visuals when they no longer match the config; caught
     * golems get their visuals re-applied when they keep their look.
     */
    static void reassertLook(PixelmonEntity e) {
        GolemConfig.Snapshot cfg = GolemConfig.get();
        if (is(e)) {
            // Compared before setting, so nothing is written when nametag and scale already match
            // the config.
            if (e.isDisableNametag() != cfg.hideNametag()) e.setDisableNametag(cfg.hideNametag());
            if (e.getPixelmonScale() != cfg.scale()) e.setPixelmonScale(cfg.scale());
            GolemVisuals.reassert(e, cfg, stage(e));
        } else if (isCaught(e.getPokemon()) && cfg.caughtKeepsLook()) {
            GolemVisuals.reassert(e, cfg, e.getPokemon().getPersistentData().getCompound(CAUGHT_KEY).getInt("stage"));
        }
    }

    /**
     * Applies a caught golem's look: updates the nickname if it's no longer a Golett, then applies
     * the copper visuals when caught golems keep their look, or clears them otherwise. No-op for
     * anything that isn't a caught golem.
     */
    public static void applyCaughtLook(PixelmonEntity e) {
        Pokemon pokemon = e.getPokemon();
        if (!isCaught(pokemon)) return;
        // An evolved golem follows its new species' name.
        if (!"Golett".equals(pokemon.getSpecies().getName())) updateNickAfterEvolution(pokemon, "Golett");
        GolemConfig.Snapshot cfg = GolemConfig.get();
        if (cfg.caughtKeepsLook()) {
            GolemVisuals.apply(e, cfg, pokemon.getPersistentData().getCompound(CAUGHT_KEY).getInt("stage"));
        } else {
            // shiny() reads the caught compound here, since KEY has been removed by the catch.
            GolemVisuals.clear(e, shiny(e));
        }
    }

    // ---- persistent state enforced on spawn ----

    /**
     * Applies a golem's persistent setup on spawn: strips legacy flags, sets the
     * {@code uncatchable}/{@code unbattleable} flags per config, disables despawning, applies
     * nametag, scale and visuals, swaps in ground navigation, widens the search range and installs
     * the behavior goals.
     */
    public static void applyPersistentState(PixelmonEntity e) {
        GolemConfig.Snapshot cfg = GolemConfig.get();
        Pokemon pokemon = e.getPokemon();
        // setFlag does nothing for flags that are absent, so this is cheap on golems that never
        // had them.
        for (String flag : LEGACY_FLAGS) setFlag(pokemon, flag, false);
        setFlag(pokemon, "uncatchable", !cfg.catchable());
        setFlag(pokemon, "unbattleable", !cfg.battleable());
        // Both the vanilla persistence flag and Pixelmon's canDespawn are set, so neither despawn
        // path removes the golem.
        e.setPersistenceRequired();
        e.canDespawn = false;
        e.setDisableNametag(cfg.hideNametag());
        e.setPixelmonScale(cfg.scale());
        GolemVisuals.apply(e, cfg);
        // applyNavigation removes the search-range modifier, so applySearchRange must run after it
        // to add the modifier back.
        applyNavigation(e);
        applySearchRange(e, cfg);
        // Goals are installed last, after navigation and range are in place.
        GolemGoals.install(e);
    }

    /**
     * Replaces the navigator behind Pixelmon's {@link ProxyPathNavigation} with a vanilla
     * {@link GroundPathNavigation}, removing the search-range modifier first.
     */
    static void applyNavigation(PixelmonEntity e) {
        // Any other navigation type is left as it is, and the range modifier is then not removed
        // here.
        if (e.getNavigation() instanceof ProxyPathNavigation proxy) {
            AttributeInstance range = e.getAttribute(Attributes.FOLLOW_RANGE);
            if (range != null) range.removeModifier(RANGE_ID);
            proxy.setProxiedNavigator(new GroundPathNavigation(e, e.level()));
        }
    }

    /** Id of the transient follow-range modifier added by {@link #applySearchRange}. */
    private static final ResourceLocation RANGE_ID = ResourceLocation.fromNamespaceAndPath(CopperGolett.MOD_ID, "search_range");

    /**
     * Raises the follow range to the configured sorting search radius plus 16 blocks and scales the
     * navigator's visited-node limit to match.
     */
    static void applySearchRange(PixelmonEntity e, GolemConfig.Snapshot cfg) {
        AttributeInstance attr = e.getAttribute(Attributes.FOLLOW_RANGE);
        if (attr == null) return;
        // For example, a search radius of 24 gives a wanted follow range of 40.
        double wanted = cfg.sorting().searchRadius() + 16.0D;
        // Removed before reading the value, so base excludes any boost added by an earlier call
        // and repeated calls do not shrink or stack the modifier.
        attr.removeModifier(RANGE_ID);
        double base = attr.getValue();
        // With base 16 and wanted 40 a +24 transient modifier is added; when base already reaches
        // wanted, no modifier is added.
        if (wanted > base) {
            attr.addOrUpdateTransientModifier(new AttributeModifier(RANGE_ID, wanted - base, AttributeModifier.Operation.ADD_VALUE));
        }
        // Let the pathfinder visit enough nodes for the wider range.
        e.getNavigation().setMaxVisitedNodesMultiplier((float) Math.max(1.0D, wanted / 10.0D * 2.0D));
    }

    /** Creates the entity for {@code pokemon} at the position, applies the golem's persistent state and adds it to the level. */
    @Nullable
    public static PixelmonEntity spawnPokemon(ServerLevel level, Pokemon pokemon, double x, double y, double z, float yaw) {
        PixelmonEntity entity = new PixelmonEntity(level, pokemon);
        // Pitch is 0, and head and body take the same yaw, so the golem faces that way from its
        // first tick.
        entity.moveTo(x, y, z, yaw, 0.0F);
        entity.setYHeadRot(yaw);
        entity.setYBodyRot(yaw);
        entity.setSpawnLocation(SpawnLocationType.LAND);

        // Runs before addFreshEntity, so the entity joins the level with its flags, look and goals
        // already in place.
        applyPersistentState(entity);

        // When the level rejects the entity, the caller gets null and the Pokemon is not placed
        // anywhere.
        if (!level.addFreshEntity(entity)) return null;
        return entity;
    }
}
