/*
 * Turns a live golem into a statue entity and back, and moves statues to and from an item.
 * petrify() writes the golem's full saved state into the statue's persistent data under KEY, with
 * transient working keys stripped. It spawns the statue and only then removes the golem. revive()
 * rebuilds a Pokemon from that snapshot, resets its stage, wax flag and transient keys, gives it a
 * new UUID, and only after a successful spawn discards the statue. toItem() and place() carry the
 * snapshot, texture and pose through item custom data. The edit-tool helpers change the animation
 * or frame while keeping the frame inside the configured frame count.
 */
package com.belralor.coppergolett.feature.statue;

import com.belralor.coppergolett.CopperGolett;
import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.feature.golem.CopperGolem;
import com.belralor.coppergolett.feature.golem.GolemCarry;
import com.belralor.coppergolett.feature.golem.GolemEvents;
import com.belralor.coppergolett.feature.golem.GolemGoals;
import com.belralor.coppergolett.feature.golem.GolemVisuals;
import com.belralor.coppergolett.feature.oxidation.CopperEffects;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.StatueEntity;
import com.pixelmonmod.pixelmon.enums.EnumStatueTextureType;
import com.pixelmonmod.pixelmon.init.registry.ItemRegistration;
import com.pixelmonmod.pixelmon.init.registry.PixelmonDataComponents;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Petrification: convert a walking golem into a {@link StatueEntity} holding its whole
 * {@code Pokemon#writeToNBT} snapshot. Reviving spawns a fresh golem from that snapshot.
 */
public final class GolemStatues {
    /**
     * Persistent-data key holding the snapshot; the presence of a compound under it is what both
     * is() and isStatueItem() test.
     */
    public static final String KEY = "CopperGolettStatue";

    /**
     * Keys inside the item's "coppergolett" custom-data compound, written by toItem() and read
     * back by place().
     */
    private static final String ITEM_TEXTURE = "texture";
    private static final String ITEM_ANIM = "animation";
    private static final String ITEM_FRAME = "frame";

    private GolemStatues() {
    }

    // --- Petrification ---

    /**
     * Petrify {@code golem} into a {@link StatueEntity}. The statue carries the golem's whole
     * {@link Pokemon#writeToNBT} snapshot, so its stage, looks and identity all survive. A golem
     * mid-battle, hit by a Poke Ball, or already removed, is left alone.
     */
    public static void petrify(PixelmonEntity golem) {
        // A golem outside a server level, already removed, in battle or struck by a Poke Ball
        // returns here untouched.
        if (!(golem.level() instanceof ServerLevel level) || golem.isRemoved() || golem.battleController != null
            || golem.hitByPokeball != null) {
            return;
        }
        CompoundTag d = CopperGolem.data(golem);
        ItemStack carried = CopperGolem.carried(golem);

        // The snapshot is the saved golem, minus the transient working state.
        CompoundTag snapshot = golem.getPokemon().writeToNBT(new CompoundTag(), level.registryAccess()).copy();
        // If either compound is missing, getCompound yields a new empty one, and the removals
        // below simply do nothing.
        CompoundTag snapData = snapshot.getCompound("PersistentData").getCompound(CopperGolem.KEY);
        for (String k : new String[]{"statueLeft", "oxLeft", "sortMem",
            "carry", "carryFrom", "dead"}) {
            snapData.remove(k);
        }

        GolemConfig.Statue st = GolemConfig.get().statue();
        // "walk" is chosen only when the golem counts as walking and the config defines frame
        // counts for "walk"; otherwise the pose is "idle".
        String anim = isWalking(golem) && st.frameCounts().containsKey("walk") ? "walk" : "idle";
        // floorMod keeps the frame within 0 to count minus 1; for example, tickCount 53 with 20
        // frames gives frame 13.
        int frame = Math.floorMod(golem.tickCount, st.frames(anim));

        StatueEntity statue = create(level, golem.getPokemon(), snapshot, st.textureType(),
            anim, frame, golem.getX(), golem.getY(), golem.getZ(), golem.yBodyRot);
        // The statue is spawned before anything on the golem changes, so a refused spawn returns
        // with the golem and its load intact.
        if (!level.addFreshEntity(statue)) {
            // Spawn refused. Leave the golem a golem rather than losing it.
            CopperGolett.LOGGER.warn("[{}] Could not place a statue for golem {}; it stays a golem.",
                CopperGolett.MOD_ID, golem.getUUID());
            return;
        }
        // Removes the key from the live golem's data; the snapshot copy had it stripped already.
        d.remove("statueLeft");

        // Drop whatever it was carrying.
        CopperGolem.setCarried(golem, ItemStack.EMPTY);
        if (!carried.isEmpty()) {
            GolemEvents.queueDrop(level, golem.getX(), golem.getY(), golem.getZ(), carried);
        }
        GolemCarry.discardDisplay(golem);
        GolemGoals.clear(golem);
        level.playSound(null, golem.blockPosition(), SoundEvents.COPPER_BULB_TURN_OFF, SoundSource.NEUTRAL, 1f, 0.8f);
        // Discarded last, because the steps above still read the golem's position and state.
        golem.discard();
    }

    private static boolean isWalking(PixelmonEntity golem) {
        Vec3 v = golem.getDeltaMovement();
        // Walking means on the ground and either moving faster than 0.01 blocks per tick
        // horizontally (squared speed above 1.0E-4) or following a path.
        return golem.onGround() && (v.x * v.x + v.z * v.z > 1.0E-4 || golem.getNavigation().isInProgress());
    }

    /** Build a StatueEntity wrapping {@code pokemon}, posed and looking as configured. */
    private static StatueEntity create(ServerLevel level, Pokemon pokemon, CompoundTag pokemonNbt, EnumStatueTextureType texture,
                                       String animation, int frame, double x, double y, double z, float yaw) {
        StatueEntity statue = new StatueEntity(level);
        // Set first, because the form and palette changes below build on the Pokemon that was just
        // set.
        statue.setPokemon(pokemon);
        // A shiny golem petrifies into the shiny statue palette.
        boolean shiny = pokemon.getPersistentData().getCompound(CopperGolem.KEY).getBoolean("shiny");
        // A stage-form golem stands as the oxidized stage form.
        if (GolettModelPatches.isStageForm(pokemon.getForm())) {
            // Stage 3 is asked for; a null result, or a form that already matches, leaves the
            // statue's form unchanged.
            Stats oxForm = GolettModelPatches.stageForm(pokemon.getSpecies(), 3);
            if (oxForm != null && statue.getForm() != oxForm) {
                statue.setForm(oxForm);
            }
        }
        String statuePalette = shiny ? GolettModelPatches.STATUE_PALETTE_SHINY : GolettModelPatches.STATUE_PALETTE;
        // Apply the dim-eye palette only when the config asks and the form has it.
        if (GolemConfig.get().statue().dimEyes() && GolettModelPatches.hasPalette(pokemon.getForm(), pokemon.getGender(), statuePalette)) {
            statue.setPalette(statuePalette);
        }
        // Keeps the statue from despawning like a wild entity.
        statue.canDespawn = false;
        statue.moveTo(x, y, z, yaw, 0.0f);
        statue.setYHeadRot(yaw);
        statue.setYBodyRot(yaw);
        statue.setTextureType(texture);
        statue.setAnimation(animation);
        // Hold the pose on a fixed frame.
        statue.setAnimated(false);
        // The frame is wrapped again here because place() passes a frame stored on an item, which
        // may lie outside the frame count now configured for the animation.
        statue.setAnimationFrame(Math.floorMod(frame, GolemConfig.get().statue().frames(animation)));
        // Storing the snapshot here is what makes is() recognise the entity.
        statue.getPersistentData().put(KEY, pokemonNbt);
        // Called after the form and palette are set, because applyLook decides on the overlay from
        // them.
        applyLook(statue);
        return statue;
    }

    /** Whether {@code e} is a petrified golem (a StatueEntity carrying our snapshot). */
    public static boolean is(@Nullable Entity e) {
        return e instanceof StatueEntity s && s.getPersistentData().contains(KEY, Tag.TAG_COMPOUND);
    }

    /**
     * Apply the configured scale and the oxidized overlay to {@code statue} (clears the overlay
     * when it is off or when the statue already has a copper palette or stage form).
     */
    static void applyLook(StatueEntity statue) {
        GolemConfig.Snapshot cfg = GolemConfig.get();
        statue.setPixelmonScale(cfg.scale());
        // A stage form or one of our palettes already looks copper; the overlay would repaint it.
        boolean copperPalette = GolettModelPatches.isStageForm(statue.getForm())
            || statue.getPalette() != null && GolettModelPatches.isOurs(statue.getPalette().getName());
        // Passing null clears any overlay shader, which also covers statues whose settings changed
        // since they were placed.
        statue.setShaderParameters(cfg.statue().overlay() && !copperPalette ? GolemVisuals.overlayFor(cfg, 3) : null);
    }

    // --- Reviving ---

    /**
     * Revive the wrapped golem: spawn exactly one live golem from the snapshot at the statue's
     * position, play the scrape effect, and remove the statue. {@code axe} is the tool used,
     * damaged like a normal scrape.
     */
    static void revive(StatueEntity statue, Player player, InteractionHand hand, ItemStack axe) {
        // A statue already removed returns early, so a second revive cannot spawn a second golem.
        if (!(statue.level() instanceof ServerLevel level) || statue.isRemoved()) {
            return;
        }
        CompoundTag nbt = statue.getPersistentData().getCompound(KEY);
        Pokemon pokemon = PokemonFactory.create(nbt, level.registryAccess());

        // Revive to the configured living stage, unwaxed, with the transient state cleared.
        CompoundTag d = pokemon.getPersistentData().getCompound(CopperGolem.KEY);
        // The stage is set to the configured revive stage whatever stage was stored in the
        // snapshot.
        d.putInt("stage", GolemConfig.get().statue().reviveStage());
        d.putBoolean("waxed", false);
        for (String k : new String[]{"dead", "statueLeft", "oxLeft",
            "carry", "carryFrom", "sortMem"}) {
            d.remove(k);
        }
        // getCompound may have returned a detached empty compound, so it is put back to make sure
        // the edits above reach the Pokemon.
        pokemon.getPersistentData().put(CopperGolem.KEY, d);
        pokemon.setUUID(UUID.randomUUID()); // mint a fresh golem, not a duplicate of the statue

        PixelmonEntity golem = CopperGolem.spawnPokemon(level, pokemon, statue.getX(), statue.getY(), statue.getZ(), statue.getYRot());
        // On a refused spawn nothing is changed: the statue stays, there is no effect, and the axe
        // takes no damage.
        if (golem == null) {
            return; // spawn refused — leave the statue intact rather than delete it
        }
        // The position is read before discard so the scrape effect plays where the statue stood.
        BlockPos at = statue.blockPosition();
        statue.discard(); // remove the statue -> exactly one golem remains
        CopperEffects.scrape(level, at);
        // The axe is damaged only after the golem exists and the statue is gone.
        CopperEffects.useAxe(player, hand, axe);
    }

    /**
     * Whether {@code player} may pick this statue up: an operator, the golem's builder, or anyone
     * when no builder is recorded or the snapshot cannot be read.
     */
    static boolean mayPickUp(StatueEntity statue, Player player) {
        // Permission level 2 is the usual operator level.
        if (player.hasPermissions(2)) {
            return true;
        }
        // The builder check parses the whole snapshot into a Pokemon every time it is asked.
        UUID builder = builderOf(statue.getPersistentData().getCompound(KEY), statue.level());
        return builder == null || builder.equals(player.getUUID());
    }

    /**
     * Who built the golem this statue holds, read off the snapshot's own goal-state compound.
     * {@code null} when none is recorded or the snapshot no longer parses.
     */
    private static @Nullable UUID builderOf(CompoundTag pokemonNbt, Level level) {
        try {
            Pokemon p = PokemonFactory.create(pokemonNbt, level.registryAccess());
            CompoundTag d = p.getPersistentData().getCompound(CopperGolem.KEY);
            // A snapshot without a "builder" UUID yields null.
            return d.hasUUID("builder") ? d.getUUID("builder") : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // --- Item form ---

    /**
     * A pixelmon sprite item carrying {@code statue}'s whole state: the base Pokemon (drives the item
     * model), a plain name, and the full snapshot, texture and pose in custom data. The place path is
     * {@link #place}.
     */
    static ItemStack toItem(StatueEntity statue) {
        ItemStack sprite = new ItemStack(ItemRegistration.PIXELMON_SPRITE.value());
        // A sprite item shows its model through the Pokemon base component.
        sprite.set(PixelmonDataComponents.POKEMON_BASE, statue.getPokemon().toBase());
        sprite.set(DataComponents.CUSTOM_NAME,
            Component.translatableWithFallback("coppergolett.item.statue", "Copper Golett Statue")
                .withStyle(s -> s.withItalic(false)));
        CompoundTag inner = new CompoundTag();
        // The item gets its own copy, so later changes to the statue do not change the item.
        inner.put(KEY, statue.getPersistentData().getCompound(KEY).copy());
        // The texture is stored as its ordinal in one byte; place() maps it back and falls back to
        // the configured texture if no value matches.
        inner.putByte(ITEM_TEXTURE, (byte) statue.getTextureType().ordinal());
        inner.putString(ITEM_ANIM, statue.getAnimation());
        inner.putInt(ITEM_FRAME, statue.getAnimationFrame());
        CompoundTag root = new CompoundTag();
        root.put("coppergolett", inner);
        sprite.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return sprite;
    }

    /** Whether {@code stack} is a golem statue item (pixelmon sprite + our snapshot). */
    public static boolean isStatueItem(ItemStack stack) {
        if (!stack.is(ItemRegistration.PIXELMON_SPRITE.value())) {
            return false;
        }
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        // getUnsafe is only read here; the custom data is never changed through it.
        return cd != null && cd.getUnsafe().getCompound("coppergolett").contains(KEY, Tag.TAG_COMPOUND);
    }

    /**
     * Place the golem statue in {@code stack} into the world at the given position/yaw, with the texture
     * and pose stored on the item. Returns whether a statue was spawned. {@code stack} must be a
     * {@link #isStatueItem(ItemStack)}.
     */
    static boolean place(ServerLevel level, ItemStack stack, double x, double y, double z, float yaw) {
        // Relies on the isStatueItem precondition: cd is not checked for null.
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag inner = cd.getUnsafe().getCompound("coppergolett");
        // Copied so the new statue's stored snapshot does not share tags with the item's custom
        // data.
        CompoundTag pokemonNbt = inner.getCompound(KEY).copy();
        Pokemon pokemon;
        try {
            // A snapshot that fails to parse is logged and yields false, with nothing spawned.
            pokemon = PokemonFactory.create(pokemonNbt, level.registryAccess());
        } catch (RuntimeException e) {
            CopperGolett.LOGGER.warn("[{}] Unreadable Copper Golett statue item: {}", CopperGolett.MOD_ID, e.toString());
            return false;
        }
        EnumStatueTextureType texture = inner.contains(ITEM_TEXTURE) ? EnumStatueTextureType.getFromOrdinal(inner.getByte(ITEM_TEXTURE)) : null;
        if (texture == null) {
            texture = GolemConfig.get().statue().textureType();
        }
        // A missing animation becomes "idle"; a missing frame reads as 0. create() then wraps the
        // frame into range.
        String anim = inner.contains(ITEM_ANIM) ? inner.getString(ITEM_ANIM) : "idle";
        // The return value is the result of addFreshEntity, so a refused spawn reports false even
        // though the statue was built.
        return level.addFreshEntity(create(level, pokemon, pokemonNbt, texture, anim, inner.getInt(ITEM_FRAME), x, y, z, yaw));
    }

    // --- Statue-edit tool support ---

    /** The animation after {@code statue}'s in {@link GolemConfig.Statue#animationNames()}, wrapping. */
    static String cycleAnimation(StatueEntity statue) {
        java.util.List<String> names = GolemConfig.get().statue().animationNames();
        if (names.isEmpty()) {
            return statue.getAnimation();
        }
        // Names are matched in lower case. An unlisted animation gives index -1, so the cycle
        // starts at the first name. For example, with names [idle, walk] and the current animation
        // "walk", the result is index 0, "idle".
        int i = names.indexOf(statue.getAnimation() == null ? "" : statue.getAnimation().toLowerCase(java.util.Locale.ROOT));
        String next = names.get((i + 1) % names.size());
        statue.setAnimation(next);
        statue.setAnimated(false);
        // The new animation may have a different frame count; keep the frame in range.
        statue.setAnimationFrame(Math.floorMod(statue.getAnimationFrame(), GolemConfig.get().statue().frames(next)));
        return next;
    }

    /**
     * Moves {@code statue} by {@code delta} frames (wrapping within its animation's length)
     * and pins it there. Returns the new frame.
     */
    static int stepFrame(StatueEntity statue, int delta) {
        int frames = GolemConfig.get().statue().frames(statue.getAnimation());
        // floorMod wraps in both directions; for example, frame 0 with delta -1 over 20 frames
        // gives 19.
        int next = Math.floorMod(statue.getAnimationFrame() + delta, frames);
        statue.setAnimated(false);
        statue.setAnimationFrame(next);
        return next;
    }
}
