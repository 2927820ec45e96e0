/*
 * Registers admin and debug subcommands on a root node supplied by the caller. Every branch needs
 * permission level 2. Most branches act on the nearest Copper Golem found by nearest() around the
 * command source, and report the result through Msg with a translation key and fallback text.
 * Handlers return 1 on success and 0 on failure. reapplyAll is public and walks every loaded
 * level, pushing the current visual settings onto wild and caught golems after the visual mode is
 * overridden.
 */
package com.belralor.coppergolett.feature.golem;

import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.feature.protection.ContainerAccess;
import com.belralor.coppergolett.feature.protection.ContainerAccessProvider;
import com.belralor.coppergolett.feature.sorting.SortDebug;
import com.belralor.coppergolett.feature.sorting.SortMemory;
import com.belralor.coppergolett.feature.statue.GolemStatues;
import com.belralor.coppergolett.util.Msg;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The /coppergolett admin and debug subcommands: spawn, stage, visual, debug, inspect and access. */
public final class GolemCommands {

    /**
     * Half the edge of the search box used by nearest(). The box is a cube, not a sphere, so a
     * golem in a corner can be as far as 16 × √3 ≈ 27.7 blocks away.
     */
    private static final double NEAR = 16.0;

    private GolemCommands() {
    }

    /** Plugs the golem subcommands into the parent root. */
    public static void attach(LiteralArgumentBuilder<CommandSourceStack> root) {
        // spawn: stage 0..3, optional flags waxed/shiny
        root.then(Commands.literal("spawn").requires(s -> s.hasPermission(2))
                .executes(c -> spawn(c.getSource(), 0, false))
                .then(Commands.argument("stage", IntegerArgumentType.integer(0, 3))
                        .executes(c -> spawn(c.getSource(), IntegerArgumentType.getInteger(c, "stage"), false))
                        .then(Commands.argument("waxed", BoolArgumentType.bool())
                                .executes(c -> spawn(c.getSource(), IntegerArgumentType.getInteger(c, "stage"),
                                        BoolArgumentType.getBool(c, "waxed")))
                                .then(Commands.argument("shiny", BoolArgumentType.bool())
                                        .executes(c -> spawn(c.getSource(), IntegerArgumentType.getInteger(c, "stage"),
                                                BoolArgumentType.getBool(c, "waxed"),
                                                BoolArgumentType.getBool(c, "shiny")))))));
        // force a stage on the nearest golem
        root.then(Commands.literal("stage").requires(s -> s.hasPermission(2))
                .then(Commands.argument("stage", IntegerArgumentType.integer(0, 3))
                        .executes(c -> stage(c.getSource(), IntegerArgumentType.getInteger(c, "stage")))));
        // visual mode override for all loaded golems (until reload)
        root.then(Commands.literal("visual").requires(s -> s.hasPermission(2))
                .then(Commands.argument("mode", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                Arrays.stream(GolemConfig.VisualMode.values())
                                        .map(m -> m.name().toLowerCase(Locale.ROOT)), b))
                        .executes(c -> visual(c.getSource(), StringArgumentType.getString(c, "mode")))));

        // Permission is checked on the debug node itself, so it covers all three children:
        // sorting, petrify and forget.
        root.then(Commands.literal("debug").requires(s -> s.hasPermission(2))
                .then(Commands.literal("sorting")
                        .then(Commands.argument("on", BoolArgumentType.bool())
                                .executes(c -> {
                                    boolean on = BoolArgumentType.getBool(c, "on");
                                    // This is one global switch for the sorting debug log, not
                                    // tied to a golem or player.
                                    SortDebug.set(on);
                                    Msg.sendT(c.getSource(),
                                            on ? "coppergolett.cmd.debug.on" : "coppergolett.cmd.debug.off",
                                            on ? "&a[coppergolett] Sorting debug log on (server log)."
                                               : "&a[coppergolett] Sorting debug log off (server log).");
                                    return 1;
                                })))
                .then(Commands.literal("petrify").executes(c -> {
                    // Only the single closest golem is petrified; if none is in range, the command
                    // fails with 0.
                    Optional<PixelmonEntity> g = nearest(c.getSource());
                    if (g.isEmpty()) {
                        Msg.failT(c.getSource(), "coppergolett.cmd.no_golem", "&c[coppergolett] No Copper Golem within %s blocks.", (int) NEAR);
                        return 0;
                    }
                    GolemStatues.petrify(g.get());
                    Msg.sendT(c.getSource(), "coppergolett.cmd.petrify", "&a[coppergolett] Turned the nearest golem into a statue.");
                    return 1;
                }))
                .then(Commands.literal("forget").executes(c -> {
                    Optional<PixelmonEntity> g = nearest(c.getSource());
                    if (g.isEmpty()) {
                        Msg.failT(c.getSource(), "coppergolett.cmd.no_golem", "&c[coppergolett] No Copper Golem within %s blocks.", (int) NEAR);
                        return 0;
                    }
                    // Clears only this golem's remembered unreachable containers; other golems
                    // keep theirs.
                    SortMemory.clear(g.get());
                    Msg.sendT(c.getSource(), "coppergolett.cmd.forget", "&a[coppergolett] Cleared the nearest golem's unreachable-chest memory.");
                    return 1;
                })));

        // Takes no arguments and reports on the nearest golem within NEAR.
        root.then(Commands.literal("inspect").requires(s -> s.hasPermission(2)).executes(c -> inspect(c.getSource())));

        // container access check from the active access provider, for the player or the nearest golem
        root.then(Commands.literal("access").requires(s -> s.hasPermission(2))
                .executes(c -> access(c.getSource(), false))
                .then(Commands.literal("golem").executes(c -> access(c.getSource(), true))));
    }

    // ---- spawn ----

    private static int spawn(CommandSourceStack src, int stage, boolean waxed) {
        // A null shiny selects the spawn overload without a shiny argument; an explicit value from
        // the command uses the other overload.
        return spawn(src, stage, waxed, null);
    }

    private static int spawn(CommandSourceStack src, int stage, boolean waxed, Boolean shiny) {
        ServerLevel level = src.getLevel();
        Vec3 p = src.getPosition();
        // UUID of the entity running the command, if any
        UUID who = src.getEntity() == null ? null : src.getEntity().getUUID();
        // Yaw is the source's yaw turned by 180 degrees, so the golem faces the opposite way to
        // the caller: yaw 30 becomes 210.
        PixelmonEntity golem = shiny == null
                ? CopperGolem.spawn(level, p.x, p.y, p.z,
                        src.getRotation().y + 180.0F, stage, waxed, who, null)
                : CopperGolem.spawn(level, p.x, p.y, p.z,
                        src.getRotation().y + 180.0F, stage, waxed, shiny, who, null);
        // CopperGolem.spawn returns null on failure; the message points to the server log for the
        // cause.
        if (golem == null) {
            Msg.failT(src, "coppergolett.cmd.spawn.failed", "&c[coppergolett] Spawn failed, check the server log.");
            return 0;
        }
        // Indexing STAGE_NAMES directly is valid because the stage argument is limited to 0..3,
        // and the no-argument form passes 0.
        Msg.sendT(src, waxed ? "coppergolett.cmd.spawn.waxed" : "coppergolett.cmd.spawn",
                waxed ? "&a[coppergolett] Spawned a %s (waxed) Copper Golem." : "&a[coppergolett] Spawned a %s Copper Golem.", 
                CopperGolem.STAGE_NAMES[stage]);
        return 1;
    }

    // ---- stage ----

    private static int stage(CommandSourceStack src, int stage) {
        Optional<PixelmonEntity> golem = nearest(src);
        if (golem.isEmpty()) {
            Msg.failT(src, "coppergolett.cmd.no_golem", "&c[coppergolett] No Copper Golem within %s blocks.", (int) NEAR);
            return 0;
        }
        // Stage is limited to 0..3 by the argument type, and the same value indexes STAGE_NAMES in
        // the reply.
        CopperGolem.setStage(golem.get(), stage);
        Msg.sendT(src, "coppergolett.cmd.stage", "&a[coppergolett] Stage set to %s (%s).", stage, CopperGolem.STAGE_NAMES[stage]);
        return 1;
    }

    // ---- visual ----

    private static int visual(CommandSourceStack src, String raw) {
        GolemConfig.VisualMode mode;
        try {
            // Upper-casing lets the lower-case names offered by the suggestions match the enum
            // constants; anything else throws and is reported with the list of valid modes.
            mode = GolemConfig.VisualMode.valueOf(raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            Msg.failT(src, "coppergolett.cmd.visual.unknown", "&c[coppergolett] Unknown mode '%s'. Use: %s", raw,
                    Arrays.toString(GolemConfig.VisualMode.values()));
            return 0;
        }
        // The override takes effect for all golems before reapplyAll pushes it onto the loaded
        // ones.
        GolemConfig.overrideVisualMode(mode);
        // n counts only wild golems; caught ones are updated too but not included in the number
        // shown.
        int n = reapplyAll(src);
        // Broadcast rather than sent only to the caller, since the change affects every loaded
        // golem.
        Msg.broadcastT(src, "coppergolett.cmd.visual", "&a[coppergolett] Visual mode %s applied to %s loaded golem(s) (until /coppergolett reload).", 
                mode.toString(), n);
        return 1;
    }

    // ---- inspect ----

    private static int inspect(CommandSourceStack src) {
        Optional<PixelmonEntity> found = nearest(src);
        if (found.isEmpty()) {
            Msg.failT(src, "coppergolett.cmd.no_golem", "&c[coppergolett] No Copper Golem within %s blocks.", (int) NEAR);
            return 0;
        }
        PixelmonEntity g = found.get();
        GolemConfig.Snapshot cfg = GolemConfig.get();
        // The stored stage is used directly as an index into STAGE_NAMES, so it must be within
        // 0..3.
        int stage = CopperGolem.stage(g);
        Msg.sendT(src, "coppergolett.cmd.inspect.header", "&6[coppergolett] &fCopper Golem &7%s", g.getUUID().toString());
        Msg.sendT(src, "coppergolett.cmd.inspect.stage", "&7 stage: &f%s (%s)&7, waxed: &f%s&7, shiny: &f%s&7, hp: &f%s&7 (Pixelmon's)", 
                stage, CopperGolem.STAGE_NAMES[stage], String.valueOf(CopperGolem.waxed(g)),
                String.valueOf(CopperGolem.shiny(g)), String.format(Locale.ROOT, "%.1f/%.1f", g.getHealth(), g.getMaxHealth()));
        var carried = CopperGolem.carried(g);
        Msg.sendT(src, "coppergolett.cmd.inspect.carrying", "&7 carrying: &f%s&7, catchable: &f%s&7, battleable: &f%s",
                carried.isEmpty() ? Msg.tr("coppergolett.cmd.inspect.nothing", "nothing")
                        : Msg.tr("coppergolett.cmd.inspect.stack", "%s x %s", carried.getCount(), carried.getHoverName()),
                String.valueOf(cfg.catchable()),
                String.valueOf(cfg.battleable()));
        // ticks left, shown as minutes (1200 ticks per minute)
        int left = CopperGolem.oxidationTicksLeft(g);
        // A negative value means the golem is not ageing. Otherwise, for example, 3000 ticks left
        // / 1200 shows as 2.5 min.
        Msg.sendT(src, "coppergolett.cmd.inspect.oxidation", "&7 next oxidation: &f%s",
                left < 0
                        ? Msg.tr("coppergolett.cmd.inspect.not_ageing",
                                "not ageing (waxed / fully oxidized / disabled / not rolled yet)")
                        : Msg.tr("coppergolett.cmd.inspect.minutes", "%s min of loaded time",
                                String.format(Locale.ROOT, "%.1f", left / 1200.0)));
        // goals is the number of goals registered on the goal selector, not the running ones.
        Msg.sendT(src, "coppergolett.cmd.inspect.state", "&7 visual: &f%s&7, persistent: &f%s&7, canDespawn: &f%s&7, goals: &f%s",
                cfg.visualMode().toString(), String.valueOf(g.isPersistenceRequired()), 
                String.valueOf(g.canDespawn), g.goalSelector.getAvailableGoals().size());
        // Null home or builder prints "-" instead of a position or UUID.
        Msg.sendT(src, "coppergolett.cmd.inspect.flags", "&7 flags: uncatchable=&f%s&7 unbattleable=&f%s&7, home: &f%s&7, builder: &f%s", 
                String.valueOf(g.getPokemon().isUncatchable()), String.valueOf(g.getPokemon().isUnbattleable()),
                CopperGolem.home(g) == null ? "-" : CopperGolem.home(g).toShortString(),
                CopperGolem.builder(g) == null ? "-" : CopperGolem.builder(g).toString());
        // Memory size needs a ServerLevel, so on any other level this line is left out.
        if (g.level() instanceof ServerLevel sl) {
            Msg.sendT(src, "coppergolett.cmd.inspect.memory", "&7 chests remembered as unreachable: &f%s&7 (/coppergolett debug forget)", 
                    SortMemory.size(g, sl));
        }
        return 1;
    }

    // ---- access ----

    private static int access(CommandSourceStack src, boolean asGolem) throws CommandSyntaxException {
        // Throws for a source that is not a player, such as the console; Brigadier then reports
        // the error to the caller.
        ServerPlayer player = src.getPlayerOrException();
        // Ray-casts within the player's block reach at partial tick 0, and the false argument
        // excludes fluids.
        HitResult hit = player.pick(player.blockInteractionRange(), 0.0F, false);
        // Misses and entity hits fail the command before any access check.
        if (!(hit instanceof BlockHitResult bhr) || hit.getType() != HitResult.Type.BLOCK) {
            Msg.failT(src, "coppergolett.cmd.look_block", "&c[coppergolett] Look at a block first.");
            return 0;
        }
        BlockPos pos = bhr.getBlockPos();
        // By default the check runs as the player, with no home position.
        UUID builder = player.getUUID(); 
        BlockPos home = null;
        String who = "you";
        if (asGolem) {
            Optional<PixelmonEntity> golem = nearest(src);
            if (golem.isEmpty()) {
                Msg.failT(src, "coppergolett.cmd.no_golem", "&c[coppergolett] No Copper Golem within %s blocks.", (int) NEAR);
                return 0;
            }
            // The golem's builder may be null; it is passed to deny as it is, as is home.
            builder = CopperGolem.builder(golem.get());
            home = CopperGolem.home(golem.get());
            who = "nearest golem (builder " + (builder == null ? "-" : builder) + ", home "
                    + (home == null ? "-" : home.toShortString()) + ")";
        }
        ContainerAccess access = ContainerAccessProvider.get();
        // deny returns null when access is allowed and a reason text when it is not.
        String denied = access.deny(src.getLevel(), pos, builder, home);
        Msg.sendT(src, "coppergolett.cmd.access", "&6[coppergolett] &7%s check at &f%s &7for %s: %s", 
                access.name(), pos.toShortString(), who,
                denied == null ? Msg.tr("coppergolett.cmd.access.allowed", "&aallowed") : Msg.tr("coppergolett.cmd.access.denied", "&cdenied&7: %s", denied));
        // The return value follows the outcome: 1 if allowed, 0 if denied.
        return denied == null ? 1 : 0;
    }

    // ---- helpers ----

    private static Optional<PixelmonEntity> nearest(CommandSourceStack src) {
        Vec3 p = src.getPosition();
        // Searches a cube of ±NEAR around the source and keeps only entities accepted by
        // CopperGolem.is, which excludes caught golems.
        List<PixelmonEntity> list = src.getLevel().getEntitiesOfClass(PixelmonEntity.class, 
                new AABB(p, p).inflate(NEAR), CopperGolem::is);
        // Takes the closest by squared distance; an empty list gives Optional.empty().
        return list.stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(p)));
    }

    /**
     * Re-applies the active visual state to every loaded golem, wild and caught; returns the number of wild golems.
     */
    public static int reapplyAll(CommandSourceStack src) {
        // Everything is collected first, so the apply calls never run while a level's entity
        // iteration is in progress.
        List<PixelmonEntity> golems = new ArrayList<>();
        for (ServerLevel level : src.getServer().getAllLevels()) {
            for (Entity e : level.getEntities().getAll()) {
                // An entity is included if it is a wild golem (is) or if its Pokémon is a caught
                // golem (isCaught).
                if (e instanceof PixelmonEntity p && (CopperGolem.is(p) || CopperGolem.isCaught(p.getPokemon()))) {
                    golems.add(p);
                }
            }
        }
        int n = 0;
        for (PixelmonEntity g : golems) {
            // is() is tested first, so an entity matching both goes to the persistent-state branch
            // and counts in n.
            if (CopperGolem.is(g)) {
                CopperGolem.applyPersistentState(g);
                n++;
            } else {
                CopperGolem.applyCaughtLook(g);
            }
        }
        return n;
    }
}
