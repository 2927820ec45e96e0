/*
 * Turns the golem settings file into one validated, immutable Snapshot that feature code reads
 * through get(). reload() has a JsonConfig instance read the file into a mutable Data tree.
 * Snapshot.from then checks every field: it clamps ranges, parses colours, enums and ids, and
 * converts minutes to ticks. Any bad value is logged and replaced by the matching default from a
 * fresh Data. The snapshot lives in a volatile static and is always swapped whole, never edited in
 * place. ensureLoaded() does the first load lazily, and overrideVisualMode() swaps in a copy that
 * differs only in visual mode.
 */
package com.belralor.coppergolett.config;

import com.belralor.coppergolett.CopperGolett;
import com.belralor.coppergolett.feature.golem.CopperGolem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Visual and gameplay tuning, read from config/coppergolett/golem.json.
 * get() returns an immutable Snapshot that reload() replaces as a whole.
 * Numeric fields are clamped and invalid values fall back to defaults with
 * a logged reason; an unknown shader id only logs a warning and is kept.
 */
public final class GolemConfig extends JsonConfig<GolemConfig.Data> {

    /**
     * Anonymous TypeToken subclass that keeps the generic Data type for Gson; the same Type is
     * passed to load() and returned by defaultsType().
     */
    private static final Type TYPE = new TypeToken<Data>() {}.getType();
    /**
     * Resolved once at class initialisation from the loader's config directory, so every instance
     * reads and writes the same file.
     */
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("coppergolett").resolve("golem.json");
    /**
     * Blend factor names accepted for overlayBlendDst; blendName compares against them after
     * trimming and uppercasing the configured text.
     */
    private static final Set<String> DEST_FACTORS = Set.of(
            "CONSTANT_ALPHA", "CONSTANT_COLOR", "DST_ALPHA", "DST_COLOR", "ONE",
            "ONE_MINUS_CONSTANT_ALPHA", "ONE_MINUS_CONSTANT_COLOR", "ONE_MINUS_DST_ALPHA",
            "ONE_MINUS_DST_COLOR", "ONE_MINUS_SRC_ALPHA", "ONE_MINUS_SRC_COLOR",
            "SRC_ALPHA", "SRC_COLOR", "ZERO");
    /**
     * Built in the static block from DEST_FACTORS, so the source list is always a superset of the
     * destination list.
     */
    private static final Set<String> SOURCE_FACTORS;
    /**
     * Public so other code can check ids; shaderId only warns on ids outside this set and never
     * rejects them.
     */
    public static final Set<String> KNOWN_SHADERS;
    /**
     * Volatile, so a reader sees either the old or the new snapshot in full; all writers replace
     * the reference rather than mutating a snapshot.
     */
    private static volatile Snapshot current;
    /**
     * Records that a load was attempted, not that it succeeded.
     */
    private static volatile boolean loadedOnce;

    static {
        // Source factors are the destination factors plus SRC_ALPHA_SATURATE.
        Set<String> src = new HashSet<>(DEST_FACTORS);
        src.add("SRC_ALPHA_SATURATE");
        // Set.copyOf yields an immutable set, matching the Set.of used for DEST_FACTORS.
        SOURCE_FACTORS = Set.copyOf(src);
        KNOWN_SHADERS = Set.of(
                "pixelmon:rendertype_entity_cutout_no_cull",
                "pixelmon:rendertype_entity_smooth_cutout_fresnel",
                "pixelmon:normal_mapping",
                "pixelmon:black_and_white",
                "pixelmon:rainbow",
                "pixelmon:cel",
                "pixelmon:terrastalization",
                "pixelmon:stellar",
                "pixelmon:flat");
        // Must run after SOURCE_FACTORS and KNOWN_SHADERS are assigned, because Snapshot.from
        // reads them through blendName and shaderId. It makes get() return a defaults-based
        // snapshot even before any file has been read.
        current = Snapshot.from(new Data());
    }

    /**
     * Private, so the only instances are the short-lived ones reload() creates to run load().
     */
    private GolemConfig() {
        super(PATH);
    }

    /**
     * Never returns null, because the static block seeds the snapshot before any call can reach
     * here.
     */
    public static Snapshot get() {
        return current;
    }

    public static void ensureLoaded() {
        // The flag is checked without locking, so two first calls racing here can both reach
        // reload().
        if (!loadedOnce) {
            reload();
        }
    }

    /** Reads golem.json; keeps the current snapshot and returns false if loading failed. */
    public static boolean reload() {
        // Set before loading, so a failed first load is not retried by later ensureLoaded() calls;
        // only an explicit reload() tries again.
        loadedOnce = true;
        // A new instance per call, so no state from an earlier load is carried over.
        Data loaded = new GolemConfig().load(TYPE);
        // A null result leaves the previous snapshot, or the static defaults, in place.
        if (loaded == null) {
            return false;
        }
        // The raw Data is validated in full before it is published, so readers never see a partly
        // checked config.
        current = Snapshot.from(loaded);
        return true;
    }

    /** Replaces only the visual mode of the current snapshot. */
    public static void overrideVisualMode(VisualMode mode) {
        // Reads the reference once, so every copied field comes from the same snapshot; the mode
        // itself is used as given, without validation.
        Snapshot s = current;
        current = new Snapshot(mode, s.stages(), s.overlayShader(), s.overlayBlendSrc(), s.overlayBlendDst(),
                s.overlayWithTexture(), s.hideNametag(), s.scale(), s.ingotDropsMin(), s.ingotDropsMax(),
                s.acceptWaxedCopper(), s.lookAtPlayers(), s.protection(), s.requireSameClaimAsHome(),
                s.oxidation(), s.sorting(), s.catchable(), s.battleable(), s.copperDoubleChests(),
                s.caughtNickname(), s.captureRequiresTrust(), s.shinyChance(), s.glowingEyes(),
                s.caughtKeepsLook(), s.statue());
    }

    /**
     * Returns a fresh Data on every call, so the default lists and maps are never shared between
     * calls.
     */
    @Override
    protected Data defaults() {
        return new Data();
    }

    @Override
    protected Type defaultsType() {
        return TYPE;
    }

    public enum VisualMode {
        NONE,
        TINT,
        OVERLAY,
        TINT_AND_OVERLAY,
        PALETTE;

        /**
         * Matching ignores case and surrounding spaces, so " tint_and_overlay " gives
         * TINT_AND_OVERLAY. A null value falls back silently, while an unknown name falls back and
         * is logged.
         */
        static VisualMode parse(String s, VisualMode fallback) {
            if (s == null) {
                return fallback;
            }
            try {
                return valueOf(s.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                CopperGolett.LOGGER.error("[{}] golem.json: unknown visualMode '{}', using {}",
                        CopperGolett.MOD_ID, s, fallback);
                return fallback;
            }
        }
    }

    /**
     * Raw oxidation settings in minutes, exactly as read from the file; Oxidation.from converts
     * them to ticks.
     */
    public static final class OxidationData {
        public boolean golemsOxidize = true;
        public double golemMinutesMin = 420.0;
        public double golemMinutesMax = 460.0;
        public boolean caughtOxidize = true;
        public boolean chestsOxidize = true;
        public double chestMinutesMin = 420.0;
        public double chestMinutesMax = 460.0;
        public boolean lightningDeoxidizes = true;
        public int lightningChestRadius = 2;
        public boolean axeTakesDamage = true;
    }

    /**
     * Validated oxidation view; all durations are game ticks and every tick bound is at least 1.
     */
    public record Oxidation(boolean golemsOxidize, int golemTicksMin, int golemTicksMax,
                            boolean chestsOxidize, int chestTicksMin, int chestTicksMax,
                            boolean lightningDeoxidizes, int lightningChestRadius,
                            boolean axeTakesDamage, boolean caughtOxidize) {

        static Oxidation from(OxidationData d) {
            // A fresh default object gives both the replacement for a missing section and the
            // per-field fallbacks.
            OxidationData def = new OxidationData();
            if (d == null) d = def;
            // Each min/max pair is checked as a unit, so one bad bound replaces both bounds with
            // the defaults.
            int[] golem = ticks(d.golemMinutesMin, d.golemMinutesMax, def.golemMinutesMin, def.golemMinutesMax, "golem");
            int[] chest = ticks(d.chestMinutesMin, d.chestMinutesMax, def.chestMinutesMin, def.chestMinutesMax, "chest");
            int radius = d.lightningChestRadius;
            // Radius outside 0..8, for example 12, is replaced by the default 2 and logged.
            if (radius < 0 || radius > 8) {
                CopperGolett.LOGGER.error("[{}] golem.json: oxidation.lightningChestRadius {} out of range [0, 8], using {}",
                        CopperGolett.MOD_ID, radius, def.lightningChestRadius);
                radius = def.lightningChestRadius;
            }
            return new Oxidation(d.golemsOxidize, golem[0], golem[1], d.chestsOxidize, chest[0], chest[1],
                    d.lightningDeoxidizes, radius, d.axeTakesDamage, d.caughtOxidize);
        }

        /** Converts a minutes range to ticks, falling back to the defaults if invalid. */
        private static int[] ticks(double min, double max, double defMin, double defMax, String what) {
            // Negated comparisons also reject NaN, because any comparison with NaN is false. For
            // example, min 500 with max 400 fails !(max >= min) and both take 420/460.
            if (!(min > 0) || !(max >= min) || max > 1_000_000) {
                CopperGolett.LOGGER.error("[{}] golem.json: oxidation.{}Minutes [{}, {}] invalid (need 0 < min <= max), using [{}, {}]",
                        CopperGolett.MOD_ID, what, min, max, defMin, defMax);
                min = defMin;
                max = defMax;
            }
            // Minutes times 60 seconds times 20 ticks: 420 minutes gives 504000 ticks and 460
            // gives 552000. The upper bound of one million minutes keeps the product inside int
            // range.
            return new int[]{
                    Math.max(1, (int) Math.round(min * 60 * 20)),
                    Math.max(1, (int) Math.round(max * 60 * 20))
            };
        }
    }

    /**
     * Raw sorting settings as read from the file; Sorting.from range-checks them and converts
     * seconds and minutes to ticks.
     */
    public static final class SortingData {
        public boolean enabled = true;
        public int searchRadius = 32;
        public int searchHeight = 8;
        public int carryAmount = 16;
        public int examineTicks = 60;
        public int giveUpAfter = 10;
        /**
         * A mutable copy, so a loaded list can differ from the default without touching List.of.
         */
        public List<String> destinationBlocks = new ArrayList<>(List.of("minecraft:chest", "minecraft:trapped_chest"));
        public boolean skipObviousMismatches = true;
        public boolean anyCopperChestIsSource = true;
        public boolean reserveChests = true;
        public int undeliverableCooldownSeconds = 60;
        public double walkSpeed = 1.0;
        public boolean preferChestsWithItem = false;
        public boolean returnHomeWhenIdle = true;
        public int idleHomeDistance = 6;
        public boolean showCarriedItem = true;
        public double carryForward = 0.25;
        public double carryRight = 0.42;
        public double carryUp = 0.45;
        public double carrySize = 0.4;
        public double interactHorizontal = 2.0;
        public int interactVertical = 3;
        public double unreachableRetryMinutes = 2.0;
        public double unreachableRetryMaxMinutes = 32.0;
    }

    /**
     * Validated sorting view; the cooldown and retry fields are ticks, and the destination set
     * holds resolved Block objects.
     */
    public record Sorting(boolean enabled, int searchRadius, int searchHeight, int carryAmount,
                          int examineTicks, int giveUpAfter, Set<Block> destinationBlocks,
                          boolean skipObviousMismatches, boolean anyCopperChestIsSource,
                          boolean reserveChests, int undeliverableCooldownTicks, double walkSpeed,
                          boolean showCarriedItem, double interactHorizontal, int interactVertical,
                          int unreachableRetryTicks, int unreachableRetryMaxTicks,
                          boolean preferChestsWithItem, boolean returnHomeWhenIdle,
                          int idleHomeDistance, double carryForward, double carryRight,
                          double carryUp, float carrySize) {

        static Sorting from(SortingData d) {
            SortingData def = new SortingData();
            if (d == null) d = def;
            // LinkedHashSet drops duplicate ids while keeping file order before the set is frozen
            // with Set.copyOf.
            Set<Block> blocks = new LinkedHashSet<>();
            // A missing list uses the default ids; an empty list is kept and yields an empty
            // destination set.
            for (String id : d.destinationBlocks == null ? def.destinationBlocks : d.destinationBlocks) {
                // tryParse returns null for malformed text, and a well-formed id absent from the
                // block registry gives an empty Optional; both are logged and skipped.
                ResourceLocation rl = id == null ? null : ResourceLocation.tryParse(id.trim());
                Optional<Block> block = rl == null ? Optional.empty() : BuiltInRegistries.BLOCK.getOptional(rl);
                if (block.isEmpty()) {
                    CopperGolett.LOGGER.error("[{}] golem.json: sorting.destinationBlocks '{}' is not a block id, ignored",
                            CopperGolett.MOD_ID, id);
                    continue;
                }
                blocks.add(block.get());
            }
            // The minimum must lie in 0.05..1440 minutes. The maximum's lower bound is the
            // validated minimum, so the maximum can never end below it.
            double rMin = rangeD(d.unreachableRetryMinutes, 0.05, 1440, def.unreachableRetryMinutes,
                    "unreachableRetryMinutes");
            // Example: a minimum of 60 and a maximum of 10 fails [60, 1440], and the fallback
            // max(60, 32) gives 60.
            double rMax = rangeD(d.unreachableRetryMaxMinutes, rMin, 1440,
                    Math.max(rMin, def.unreachableRetryMaxMinutes), "unreachableRetryMaxMinutes");
            // Minutes to ticks as for oxidation: 2 minutes gives 2400 ticks, 32 gives 38400, and
            // the 0.05 floor gives 60.
            int[] retry = {(int) Math.round(rMin * 60 * 20), (int) Math.round(rMax * 60 * 20)};
            // Ints use range, doubles use rangeD, and walkSpeed is checked inline without a log
            // message. The cooldown is multiplied by 20 after validation, so 60 seconds becomes
            // 1200 ticks.
            return new Sorting(
                    d.enabled,
                    range(d.searchRadius, 1, 64, def.searchRadius, "searchRadius"),
                    range(d.searchHeight, 1, 32, def.searchHeight, "searchHeight"),
                    range(d.carryAmount, 1, 64, def.carryAmount, "carryAmount"),
                    range(d.examineTicks, 0, 400, def.examineTicks, "examineTicks"),
                    range(d.giveUpAfter, 1, 100, def.giveUpAfter, "giveUpAfter"),
                    Set.copyOf(blocks),
                    d.skipObviousMismatches,
                    d.anyCopperChestIsSource,
                    d.reserveChests,
                    range(d.undeliverableCooldownSeconds, 5, 3600, def.undeliverableCooldownSeconds,
                            "undeliverableCooldownSeconds") * 20,
                    d.walkSpeed > 0.05 && d.walkSpeed <= 4.0 ? d.walkSpeed : def.walkSpeed,
                    d.showCarriedItem,
                    rangeD(d.interactHorizontal, 1, 6, def.interactHorizontal, "interactHorizontal"),
                    range(d.interactVertical, 0, 8, def.interactVertical, "interactVertical"),
                    retry[0],
                    retry[1],
                    d.preferChestsWithItem,
                    d.returnHomeWhenIdle,
                    range(d.idleHomeDistance, 1, 64, def.idleHomeDistance, "idleHomeDistance"),
                    rangeD(d.carryForward, -2, 2, def.carryForward, "carryForward"),
                    rangeD(d.carryRight, -2, 2, def.carryRight, "carryRight"),
                    rangeD(d.carryUp, -1, 3, def.carryUp, "carryUp"),
                    (float) rangeD(d.carrySize, 0.05, 2, def.carrySize, "carrySize")
            );
        }

        /**
         * Inclusive bounds. NaN fails both comparisons, so it takes the fallback.
         */
        private static double rangeD(double v, double lo, double hi, double fallback, String field) {
            if (v >= lo && v <= hi) {
                return v;
            }
            CopperGolett.LOGGER.error("[{}] golem.json: sorting.{} = {} out of range [{}, {}], using {}",
                    CopperGolett.MOD_ID, field, v, lo, hi, fallback);
            return fallback;
        }

        /**
         * Inclusive bounds. The fallback is returned unchecked, so each caller passes a default
         * that already lies inside the range.
         */
        private static int range(int v, int lo, int hi, int fallback, String field) {
            if (v >= lo && v <= hi) {
                return v;
            }
            CopperGolett.LOGGER.error("[{}] golem.json: sorting.{} = {} out of range [{}, {}], using {}",
                    CopperGolett.MOD_ID, field, v, lo, hi, fallback);
            return fallback;
        }
    }

    public enum ProtectionMode {
        AUTO,
        NONE,
        GRIEFDEFENDER;

        /**
         * Null, for example a key missing from the file, maps silently to AUTO. Unknown text such
         * as "gd" is logged first and then maps to AUTO.
         */
        static ProtectionMode parse(String s) {
            if (s == null) {
                return AUTO;
            }
            try {
                return valueOf(s.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                CopperGolett.LOGGER.error("[{}] golem.json: unknown protection '{}', using AUTO", CopperGolett.MOD_ID, s);
                return AUTO;
            }
        }
    }

    /**
     * One oxidation stage as written in the file; colours are kept as text until Snapshot.from
     * parses them.
     */
    public static final class StageData {
        public String name;
        public String tint;
        public String overlay;
        public float overlayAlpha;

        /**
         * Public no-arg constructor, so Gson can build entries from the file.
         */
        public StageData() {
        }

        StageData(String name, String tint, String overlay, float overlayAlpha) {
            this.name = name;
            this.tint = tint;
            this.overlay = overlay;
            this.overlayAlpha = overlayAlpha;
        }
    }

    /**
     * Root of the file's structure. When Gson builds it through the no-arg constructor, keys
     * missing from the file keep these initial values.
     */
    public static final class Data {
        public String visualMode = "PALETTE";
        /**
         * Exactly four entries, indexed 0..3. Snapshot.from also uses them as the fallback for
         * each missing or invalid stage.
         */
        public List<StageData> stages = new ArrayList<>(List.of(
                new StageData("copper", "#F0A07A", "#C8693E", 0.6f),
                new StageData("exposed", "#D8A088", "#A77B5E", 0.6f),
                new StageData("weathered", "#9CC8A8", "#6C9C77", 0.6f),
                new StageData("oxidized", "#88E0C8", "#4FA58C", 0.6f)));
        // Ids outside KNOWN_SHADERS are kept but only log a warning.
        public String overlayShader = "pixelmon:rendertype_entity_cutout_no_cull";
        public String overlayBlendSrc = "SRC_ALPHA";
        public String overlayBlendDst = "ONE_MINUS_SRC_ALPHA";
        public boolean overlayWithTexture = false;
        public boolean hideNametag = true;
        public float scale = 1.0f;
        public int ingotDropsMin = 3;
        public int ingotDropsMax = 4;
        public boolean acceptWaxedCopper = true;
        public boolean lookAtPlayers = true;
        public String protection = "AUTO";
        public boolean requireSameClaimAsHome = true;
        public OxidationData oxidation = new OxidationData();
        public SortingData sorting = new SortingData();
        public boolean catchable = false;
        public boolean battleable = false;
        public boolean copperDoubleChests = true;
        /**
         * Stripped of surrounding whitespace on load; null becomes an empty string.
         */
        public String caughtNickname = "Copper {species}";
        /**
         * Checked by trustName against a fixed list of level names; unknown text becomes BUILDER.
         */
        public String captureRequiresTrust = "BUILDER";
        /**
         * Negative values are raised to 0 on load; no upper bound is applied.
         */
        public int shinyChance = 4096;
        public boolean glowingEyes = true;
        public boolean caughtKeepsLook = true;
        public StatueData statue = new StatueData();
    }

    /**
     * Raw statue settings; Statue.from checks them and builds the animation table.
     */
    public static final class StatueData {
        public boolean enabled = true;
        public double minutesMin = 5.0;
        public double minutesMax = 15.0;
        public String textureType = "OriginalTexture";
        public boolean overlay = true;
        public boolean dimEyes = true;
        public int reviveStage = 2;       // oxidation stage the statue revives at
        public boolean customPoses = true;  // adds GolettPoses.POSES to the animations
        // Statue model animations: name -> frame count.
        public java.util.LinkedHashMap<String, Integer> animations = new java.util.LinkedHashMap<>();
        {
            // Instance initialiser, so every new StatueData, including the one Statue.from uses
            // for defaults, starts with idle and walk entries in that order.
            animations.put("idle", 40);
            animations.put("walk", 36);
        }
    }

    /** Immutable, validated view handed to the feature code. */
    public record Statue(boolean enabled, int ticksMin, int ticksMax,
                         com.pixelmonmod.pixelmon.enums.EnumStatueTextureType textureType,
                         boolean overlay, int reviveStage,
                         List<String> animationNames,
                         java.util.Map<String, Integer> frameCounts,
                         boolean customPoses, boolean dimEyes) {
        /** Frame count of the given animation; 1 if it is not configured. */
        public int frames(String animation) {
            // Lookup lowercases the name, matching the lowercased keys Statue.from stores; a null
            // name looks up the empty string.
            Integer n = frameCounts.get(animation == null ? "" : animation.toLowerCase(Locale.ROOT));
            return n == null ? 1 : n;
        }

        static Statue from(StatueData d) {
            // The defaults serve three roles: the replacement section, the duration fallback, and
            // the animation table used when none is configured.
            StatueData def = new StatueData();
            if (d == null) d = def;
            double min = d.minutesMin, max = d.minutesMax;
            // As with oxidation, the negated tests also catch NaN. For example, [0, 10] fails min
            // > 0 and uses [5, 15].
            if (!(min > 0) || !(max >= min) || !(max <= 100_000)) {
                CopperGolett.LOGGER.error("[{}] golem.json: statue.minutes [{}, {}] invalid, using [{}, {}]",
                        CopperGolett.MOD_ID, min, max, def.minutesMin, def.minutesMax);
                min = def.minutesMin;
                max = def.minutesMax;
            }
            com.pixelmonmod.pixelmon.enums.EnumStatueTextureType tex =
                    com.pixelmonmod.pixelmon.enums.EnumStatueTextureType.OriginalTexture;
            boolean texOk = false;
            // Matches the configured name against every constant ignoring case and surrounding
            // spaces; with no match it stays OriginalTexture.
            for (com.pixelmonmod.pixelmon.enums.EnumStatueTextureType t
                    : com.pixelmonmod.pixelmon.enums.EnumStatueTextureType.values()) {
                if (t.name().equalsIgnoreCase(d.textureType == null ? "" : d.textureType.trim())) {
                    tex = t;
                    texOk = true;
                }
            }
            if (!texOk) {
                CopperGolett.LOGGER.error("[{}] golem.json: statue.textureType '{}' unknown, using OriginalTexture",
                        CopperGolett.MOD_ID, d.textureType);
            }
            // Stages outside 0..3, for example 5, fall back to the default 2 without a log
            // message.
            int stage = d.reviveStage >= 0 && d.reviveStage <= 3 ? d.reviveStage : def.reviveStage;
            // Animation table: idle and walk first, then every other non-blank key
            // trimmed and lowercased; each entry has at least one frame.
            java.util.LinkedHashMap<String, Integer> anims = new java.util.LinkedHashMap<>();
            // A null or empty map uses the defaults, idle 40 and walk 36.
            java.util.Map<String, Integer> raw = (d.animations == null || d.animations.isEmpty())
                    ? def.animations : d.animations;
            // idle and walk go in first so they lead the name list in a fixed order. A null, zero
            // or negative frame count becomes 1.
            for (String k : List.of("idle", "walk")) {
                if (raw.containsKey(k)) {
                    anims.put(k, Math.max(1, raw.get(k) == null ? 1 : raw.get(k)));
                }
            }
            // putIfAbsent keeps entries added earlier, so after trimming and lowercasing, a key
            // like "IDLE " cannot replace idle. Example: {"Run ": 0} adds run with 1 frame.
            raw.forEach((k, v) -> {
                if (k != null && !k.isBlank()) {
                    anims.putIfAbsent(k.trim().toLowerCase(Locale.ROOT),
                            Math.max(1, v == null ? 1 : v));
                }
            });
            // Pose names are added with a single frame only when the configured map does not
            // already contain them.
            if (d.customPoses) {
                for (String pose : com.belralor.coppergolett.feature.statue.GolettPoses.POSES) {
                    anims.putIfAbsent(pose, 1);
                }
            }
            // The names go into a separate list because Map.copyOf keeps no order, while the list
            // keeps insertion order. Durations convert like oxidation: 5 minutes gives 6000 ticks
            // and 15 gives 18000.
            return new Statue(d.enabled,
                    Math.max(1, (int) Math.round(min * 60 * 20)),
                    Math.max(1, (int) Math.round(max * 60 * 20)),
                    tex, d.overlay, stage, List.copyOf(anims.keySet()),
                    java.util.Map.copyOf(anims), d.customPoses, d.dimEyes);
        }
    }

    /** Immutable, validated view handed to the feature code. */
    public record Snapshot(VisualMode visualMode,
                           List<Stage> stages,
                           String overlayShader,
                           String overlayBlendSrc,
                           String overlayBlendDst,
                           boolean overlayWithTexture,
                           boolean hideNametag,
                           float scale,
                           int ingotDropsMin,
                           int ingotDropsMax,
                           boolean acceptWaxedCopper,
                           boolean lookAtPlayers,
                           ProtectionMode protection,
                           boolean requireSameClaimAsHome,
                           Oxidation oxidation,
                           Sorting sorting,
                           boolean catchable,
                           boolean battleable,
                           boolean copperDoubleChests,
                           String caughtNickname,
                           String captureRequiresTrust,
                           int shinyChance,
                           boolean glowingEyes,
                           boolean caughtKeepsLook,
                           Statue statue) {

        /** Oxidation stage to tint/overlay with for the given level, clamped to 0..3. */
        public Stage stage(int oxidation) {
            // Clamps the index into the list, so with four stages a level of 7 gives stage 3 and
            // -1 gives stage 0.
            return stages.get(Math.max(0, Math.min(stages.size() - 1, oxidation)));
        }

        static Snapshot from(Data d) {
            Data def = new Data();
            List<Stage> stages = new ArrayList<>(CopperGolem.STAGE_COUNT);
            // Always builds exactly four stages; file entries past index 3 are ignored.
            for (int i = 0; i < CopperGolem.STAGE_COUNT; i++) {
                // A missing list, a short list or a null element all count as a missing stage.
                StageData raw = d.stages != null && i < d.stages.size() ? d.stages.get(i) : null;
                StageData fb = def.stages.get(i);
                if (raw == null) {
                    CopperGolett.LOGGER.warn("[{}] golem.json: stage {} missing, using default",
                            CopperGolett.MOD_ID, i);
                    raw = fb;
                }
                // Each field falls back on its own. A fallback colour is the default stage's
                // colour, and 0xFFFFFF is used only if that default itself fails to parse.
                stages.add(new Stage(
                        raw.name != null ? raw.name : fb.name,
                        parseColor(raw.tint, parseColor(fb.tint, 0xFFFFFF, "default"), "stages[" + i + "].tint"),
                        parseColor(raw.overlay, parseColor(fb.overlay, 0xFFFFFF, "default"), "stages[" + i + "].overlay"),
                        clamp(raw.overlayAlpha, 0f, 1f, fb.overlayAlpha, "stages[" + i + "].overlayAlpha")
                ));
            }
            // Ingot drops are clamped to 0..64, and the maximum is raised to at least the minimum.
            // For example, min 3 with max 2 gives 3..3, and min 70 gives 64.
            int min = Math.max(0, Math.min(64, d.ingotDropsMin));
            int max = Math.max(min, Math.min(64, d.ingotDropsMax));
            // Nested sections are validated by their own from methods, each of which handles a
            // null section by using defaults.
            return new Snapshot(
                    VisualMode.parse(d.visualMode, VisualMode.PALETTE),
                    List.copyOf(stages),
                    shaderId(d.overlayShader, def.overlayShader),
                    blendName(d.overlayBlendSrc, def.overlayBlendSrc, SOURCE_FACTORS, "overlayBlendSrc"),
                    blendName(d.overlayBlendDst, def.overlayBlendDst, DEST_FACTORS, "overlayBlendDst"),
                    d.overlayWithTexture,
                    d.hideNametag,
                    clamp(d.scale, 0.1f, 5f, def.scale, "scale"),
                    min,
                    max,
                    d.acceptWaxedCopper,
                    d.lookAtPlayers,
                    ProtectionMode.parse(d.protection),
                    d.requireSameClaimAsHome,
                    Oxidation.from(d.oxidation),
                    Sorting.from(d.sorting),
                    d.catchable,
                    d.battleable,
                    d.copperDoubleChests,
                    d.caughtNickname == null ? "" : d.caughtNickname.strip(),
                    trustName(d.captureRequiresTrust),
                    Math.max(0, d.shinyChance),
                    d.glowingEyes,
                    d.caughtKeepsLook,
                    Statue.from(d.statue)
            );
        }

        /** Canonical uppercase level name, defaulting to BUILDER on typos. */
        private static String trustName(String s) {
            // Trims and uppercases before matching, so " manager" gives MANAGER. Null silently
            // becomes BUILDER.
            String t = s == null ? "BUILDER" : s.trim().toUpperCase(Locale.ROOT);
            if (List.of("NONE", "ACCESSOR", "CONTAINER", "BUILDER", "MANAGER").contains(t)) return t;
            CopperGolett.LOGGER.error("[{}] golem.json: captureRequiresTrust '{}' unknown, using BUILDER",
                    CopperGolett.MOD_ID, s);
            return "BUILDER";
        }

        /**
         * Null or blank text takes the fallback. Other text is trimmed and lowercased, and a bare
         * name gets the pixelmon namespace, so "Cel" becomes pixelmon:cel.
         */
        private static String shaderId(String s, String fallback) {
            if (s == null || s.isBlank()) {
                return fallback;
            }
            String id = s.trim().toLowerCase(Locale.ROOT);
            if (!id.contains(":")) {
                id = "pixelmon:" + id;
            }
            // Only ids that fail ResourceLocation parsing fall back. A well-formed but unlisted id
            // is kept and only produces a warning.
            if (ResourceLocation.tryParse(id) == null) {
                CopperGolett.LOGGER.error("[{}] golem.json: overlayShader '{}' is not a valid id, using {}",
                        CopperGolett.MOD_ID, s, fallback);
                return fallback;
            }
            if (!KNOWN_SHADERS.contains(id)) {
                CopperGolett.LOGGER.warn("[{}] golem.json: overlayShader '{}' is not one Pixelmon 9.4.0 registers; the overlay will not render.",
                        CopperGolett.MOD_ID, id);
            }
            return id;
        }

        /**
         * Matches names case-insensitively. For example, src_alpha_saturate passes for the source
         * factor but falls back when given as the destination factor, because only SOURCE_FACTORS
         * contains it.
         */
        private static String blendName(String s, String fallback, Set<String> allowed, String field) {
            if (s == null || s.isBlank()) {
                return fallback;
            }
            String name = s.trim().toUpperCase(Locale.ROOT);
            if (allowed.contains(name)) {
                return name;
            }
            CopperGolett.LOGGER.error("[{}] golem.json: {} '{}' is not a valid blend factor {}, using {}",
                    CopperGolett.MOD_ID, field, s, allowed, fallback);
            return fallback;
        }
    }

    /**
     * tint and overlay are packed 0xRRGGBB ints from parseColor; overlayAlpha lies in 0..1.
     */
    public record Stage(String name, int tint, int overlay, float overlayAlpha) {
    }

    /** Parses #RRGGBB, or returns the fallback and logs. */
    static int parseColor(String s, int fallback, String field) {
        // A null value falls back without logging; all other failures are logged.
        if (s == null) {
            return fallback;
        }
        String hex = s.trim();
        // The leading # is optional, so "00FF00" and "#00FF00" both give 0x00FF00.
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        try {
            // The length check rejects short forms like "#FFF" before parsing; non-hex characters
            // make parseInt throw, which takes the same fallback path.
            if (hex.length() != 6) {
                throw new NumberFormatException("need 6 hex digits");
            }
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            CopperGolett.LOGGER.error("[{}] golem.json: {} '{}' is not #RRGGBB, using default",
                    CopperGolett.MOD_ID, field, s);
            return fallback;
        }
    }

    /**
     * Returns the fallback rather than the nearest bound. NaN is rejected explicitly, because
     * comparisons with NaN are false and it would otherwise pass through as valid.
     */
    private static float clamp(float v, float lo, float hi, float fallback, String field) {
        if (Float.isNaN(v) || v < lo || v > hi) {
            CopperGolett.LOGGER.error("[{}] golem.json: {} = {} out of range [{}, {}], using {}",
                    CopperGolett.MOD_ID, field, v, lo, hi, fallback);
            return fallback;
        }
        return v;
    }
}
