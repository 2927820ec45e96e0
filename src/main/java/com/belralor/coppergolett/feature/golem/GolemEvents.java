/*
 * Wires copper-golem behaviour into the NeoForge and Pixelmon event buses: join and tick handlers
 * keep golems and caught Golett looking and oxidizing right, interaction handlers take honeycomb
 * and axe use, and capture, evolution and battle handlers gate or follow Pixelmon's flow. Removals
 * and deaths are not handled on the spot; they are put into three static lists that onServerTick
 * drains at the end of each server tick, in a fixed order: cleanup, then deaths turned into drops,
 * then drops spawned as item entities. onServerStopped empties those lists along with carry and
 * reservation state, so nothing carries over into the next server run in the same process.
 */
package com.belralor.coppergolett.feature.golem;

import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.feature.oxidation.CopperEffects;
import com.belralor.coppergolett.feature.protection.ContainerAccessProvider;
import com.belralor.coppergolett.feature.sorting.Reservations;
import com.belralor.coppergolett.feature.statue.GolemStatues;
import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.events.EvolveEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Event handlers for copper golems and caught copper Golett: interaction, oxidation, capture,
 * evolution, battles, removal and death drops.
 */
public final class GolemEvents {
    /**
     * Ticks between oxidation steps; onTick passes it to tickOxidation as the elapsed time.
     */
    private static final int OXIDATION_INTERVAL = 20;

    private GolemEvents() {}

    /**
     * Must be called once during setup; calling it again would register every handler twice.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, GolemEvents::onJoin);
        // HIGHEST so plain interactions are cancelled before other listeners act; honeycomb and
        // axe are left uncancelled for onCopperInteract, which runs at LOWEST.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, GolemEvents::onInteract);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, GolemEvents::onCopperInteract);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, GolemEvents::onInteractSpecific);
        NeoForge.EVENT_BUS.addListener(GolemEvents::onTick);
        NeoForge.EVENT_BUS.addListener(GolemEvents::onLightning);
        Pixelmon.EVENT_BUS.addListener(EventPriority.HIGHEST, GolemEvents::onStartCapture);
        Pixelmon.EVENT_BUS.addListener(EventPriority.LOWEST, GolemEvents::onEvolving);
        Pixelmon.EVENT_BUS.addListener(EventPriority.LOWEST, GolemEvents::onEvolved);
        Pixelmon.EVENT_BUS.addListener(EventPriority.HIGHEST, GolemEvents::onBattleStart);
        Pixelmon.EVENT_BUS.addListener(EventPriority.LOWEST, GolemEvents::onCaptured);
        NeoForge.EVENT_BUS.addListener(GolemEvents::onLeave);
        NeoForge.EVENT_BUS.addListener(GolemEvents::onServerStopped);
        NeoForge.EVENT_BUS.addListener(GolemEvents::onServerTick);
        NeoForge.EVENT_BUS.addListener(GolemEvents::onDeath);
    }

    /**
     * Restores the stored look and state of golems and caught Golett whenever their entity enters
     * a server level, including after chunk loads.
     */
    private static void onJoin(EntityJoinLevelEvent event) {
        // Entities that GolemCarry marks as stale are kept out of the world.
        if (!event.getLevel().isClientSide() && GolemCarry.isStale(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof PixelmonEntity e)) {
            return;
        }
        if (CopperGolem.is(e)) {
            CopperGolem.applyPersistentState(e);
        } else if (CopperGolem.isCaught(e.getPokemon())) {
            CopperGolem.applyCaughtLook(e);
        }
    }

    /**
     * Blocks plain interaction with golems. Name tags, honeycomb and axes pass through to the
     * later handlers.
     */
    private static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof PixelmonEntity golem) || !CopperGolem.is(golem)) {
            return;
        }
        ItemStack stack = event.getItemStack();
        if (stack.is(Items.NAME_TAG) || CopperEffects.isHoneycomb(stack) || CopperEffects.isAxe(stack)) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /** Honeycomb waxes a golem; an axe removes the wax or scrapes off one oxidation stage. */
    private static void onCopperInteract(PlayerInteractEvent.EntityInteract event) {
        // Caught copper Golett have their own handler.
        if (event.getTarget() instanceof PixelmonEntity caught && CopperGolem.isCaught(caught.getPokemon())) {
            onCaughtCopperInteract(event, caught);
            return;
        }

        if (!(event.getTarget() instanceof PixelmonEntity golem) || !CopperGolem.is(golem)) {
            return;
        }
        ItemStack stack = event.getItemStack();
        if (!CopperEffects.isHoneycomb(stack) && !CopperEffects.isAxe(stack)) {
            return;
        }

        // Cancelled on both sides before the server check, so the client also reports success and
        // does not fall back to other interaction logic.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(golem.level() instanceof ServerLevel level)) {
            return;
        }
        Player player = event.getEntity();

        // Players without access to the golem may not change it.
        if (player instanceof ServerPlayer sp) {
            // A non-null result means access is denied; the event is already cancelled, so the
            // click is consumed without changing the golem or using up the item.
            if (ContainerAccessProvider.get().denyEntityUse(level, golem, sp) != null) {
                return;
            }
        }

        // Example: an unwaxed golem at stage 2 hit with an axe drops to stage 1 and the axe is
        // used; a waxed one loses only its wax; an unwaxed one at stage 0 returns before useAxe,
        // so no durability is spent.
        BlockPos at = golem.blockPosition();
        int stage = CopperGolem.stage(golem);
        if (CopperEffects.isHoneycomb(stack)) {
            if (CopperGolem.waxed(golem)) return;
            CopperGolem.setWaxed(golem, true);
            CopperEffects.waxOn(level, at);
            CopperEffects.useHoneycomb(player, event.getHand(), stack);
        } else if (CopperEffects.isAxe(stack)) {
            if (CopperGolem.waxed(golem)) {
                CopperGolem.setWaxed(golem, false);
                CopperEffects.waxOff(level, at);
            } else {
                if (stage <= 0) return;
                CopperGolem.setStage(golem, stage - 1);
                CopperEffects.scrape(level, at);
            }
            CopperEffects.useAxe(player, event.getHand(), stack);
        }
    }

    /**
     * Honeycomb and axe on a caught copper Golett: only its owner, only when caught golems keep
     * their look, and not during a battle.
     */
    private static void onCaughtCopperInteract(PlayerInteractEvent.EntityInteract event, PixelmonEntity caught) {
        ItemStack stack = event.getItemStack();
        if (!CopperEffects.isHoneycomb(stack) && !CopperEffects.isAxe(stack)) {
            return;
        }

        Pokemon pokemon = caught.getPokemon();
        Player player = event.getEntity();
        // Non-owners, and everyone when caughtKeepsLook is off, return before the event is
        // cancelled, so their click falls through to normal handling.
        if (!player.getUUID().equals(pokemon.getOwnerPlayerUUID())
                || !GolemConfig.get().caughtKeepsLook()) {
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // A Golett in battle still has the click consumed but is left unchanged.
        if (!(caught.level() instanceof ServerLevel level) || caught.battleController != null) {
            return;
        }

        BlockPos at = caught.blockPosition();
        if (CopperEffects.isHoneycomb(stack)) {
            if (CopperGolem.caughtWaxed(pokemon)) return;
            CopperGolem.setCaughtWaxed(pokemon, true);
            CopperEffects.waxOn(level, at);
            CopperEffects.useHoneycomb(player, event.getHand(), stack);
        } else {
            int stage = CopperGolem.caughtStage(pokemon);
            if (CopperGolem.caughtWaxed(pokemon)) {
                CopperGolem.setCaughtWaxed(pokemon, false);
                CopperEffects.waxOff(level, at);
            } else {
                if (stage <= 0) return;
                CopperGolem.setCaughtStage(pokemon, stage - 1);
                CopperEffects.scrape(level, at);
            }
            CopperEffects.useAxe(player, event.getHand(), stack);
        }
        // Stage and wax live on the Pokemon rather than the entity, so its storage is flagged to
        // be written out.
        if (pokemon.getStorage() != null) {
            pokemon.getStorage().setNeedsSaving();
        }
    }

    /**
     * Server-side entity tick: carry updates every tick, oxidation and look re-locking every
     * {@link #OXIDATION_INTERVAL} ticks.
     */
    private static void onTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide() || !(entity instanceof PixelmonEntity golem)) {
            return;
        }
        // Carry runs every tick, before the odd-tick return below.
        if (CopperGolem.is(golem)) GolemCarry.update(golem);
        // Odd ticks stop here; since OXIDATION_INTERVAL is even, tick 40 still oxidizes while tick
        // 41 only updates carry.
        if ((entity.tickCount & 1) != 0) return;
        if (CopperGolem.is(golem)) {
            if (entity.tickCount % OXIDATION_INTERVAL == 0) {
                // A true result means the golem has reached full oxidation.
                if (CopperGolem.tickOxidation(golem, OXIDATION_INTERVAL)) {
                    // Fully oxidized: the golem turns into a statue.
                    GolemStatues.petrify(golem);
                } else {
                    CopperGolem.reassertLook(golem);
                }
            }
        } else if (entity.tickCount % OXIDATION_INTERVAL == 0
                && CopperGolem.isCaught(golem.getPokemon())) {
            CopperGolem.reassertLook(golem);
        }
    }

    /** Drops all carry state, pending work and reservations when the server stops. */
    private static void onServerStopped(ServerStoppedEvent event) {
        // These are static, so without clearing they would keep entities and levels from the
        // stopped server.
        GolemCarry.clearAll();
        PENDING_CLEANUP.clear();
        PENDING_DROPS.clear();
        PENDING_DEATHS.clear();
        Reservations.clearAll();
    }

    /**
     * Lightning resets oxidation of unwaxed golems when enabled. Golems themselves are shielded
     * from the strike's normal effect.
     */
    private static void onLightning(EntityStruckByLightningEvent event) {
        // Caught Golett return without cancelling, so the strike still affects them normally; only
        // their stage is reset.
        if (event.getEntity() instanceof PixelmonEntity caught
                && CopperGolem.isCaught(caught.getPokemon())) {
            var pokemon = caught.getPokemon();
            if (caught.level() instanceof ServerLevel level) {
                if (GolemConfig.get().oxidation().lightningDeoxidizes()
                        && GolemConfig.get().caughtKeepsLook()
                        && !CopperGolem.caughtWaxed(pokemon)
                        && CopperGolem.caughtStage(pokemon) > 0) {
                    // Example: an unwaxed caught Golett at stage 3 goes to 0 with sparks; one at
                    // stage 0, or a waxed one, is left as is.
                    CopperGolem.setCaughtStage(pokemon, 0);
                    CopperEffects.sparks(level, caught.blockPosition());
                    if (pokemon.getStorage() != null) {
                        pokemon.getStorage().setNeedsSaving();
                    }
                }
            }
            return;
        }
        if (!(event.getEntity() instanceof PixelmonEntity golem) || !CopperGolem.is(golem)) {
            return;
        }
        // Cancelled whether or not deoxidizing is enabled, so a wild golem never takes the
        // strike's normal effect.
        event.setCanceled(true);
        if (golem.level() instanceof ServerLevel level) {
            if (GolemConfig.get().oxidation().lightningDeoxidizes()
                    && !CopperGolem.waxed(golem)) {
                if (CopperGolem.stage(golem) > 0) {
                    CopperGolem.setStage(golem, 0);
                    CopperEffects.sparks(level, golem.blockPosition());
                }
            }
        }
    }

    /** Blocks position-specific interaction with golems, except with name tags. */
    private static void onInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (CopperGolem.is(event.getTarget()) && !event.getItemStack().is(Items.NAME_TAG)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Cancels a capture when golems are not catchable or when protection denies it. The check
     * uses the golem's position, else its stored home, else the player's position.
     */
    private static void onStartCapture(CaptureEvent.StartCapture event) {
        if (!CopperGolem.is(event.getPokemon())) {
            return;
        }
        if (!GolemConfig.get().catchable()) {
            event.setCanceled(true);
            return;
        }
        ServerPlayer player = event.getPlayer();
        if (player == null || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        PixelmonEntity golem = event.getPokemon().getPixelmonEntity().orElse(null);
        BlockPos at = golem != null ? golem.blockPosition() : null;
        // The home is stored as a packed long, which BlockPos.of unpacks.
        if (at == null && event.getPokemon().getPersistentData().getCompound(CopperGolem.KEY).contains("home")) {
            at = BlockPos.of(event.getPokemon().getPersistentData().getCompound(CopperGolem.KEY).getLong("home"));
        }
        if (at == null) {
            at = player.blockPosition();
        }
        // A non-null reason means the capture is refused at that position.
        String denied = ContainerAccessProvider.get().denyCapture(level, at, player);
        if (denied != null) {
            event.setCanceled(true);
        }
    }

    /** Remembers the species a caught Golett evolves from, for the nickname update afterwards. */
    private static void onEvolving(EvolveEvent.Pre event) {
        if (CopperGolem.isCaught(event.getPokemon())) {
            // The name is read before evolution changes the species.
            event.getPokemon().getPersistentData()
                    .getCompound(CopperGolem.CAUGHT_KEY)
                    .putString("evoFrom", event.getPokemon().getSpecies().getName());
        }
    }

    private static void onEvolved(EvolveEvent.Post event) {
        if (!CopperGolem.isCaught(event.getPokemon())) {
            return;
        }
        var d = event.getPokemon().getPersistentData().getCompound(CopperGolem.CAUGHT_KEY);
        // The stored name is removed once read, so it cannot leak into a later evolution; if none
        // was recorded, "Golett" is used.
        String from = d.getString("evoFrom");
        d.remove("evoFrom");
        CopperGolem.updateNickAfterEvolution(event.getPokemon(), from.isEmpty() ? "Golett" : from);
    }

    /**
     * Turns a freshly caught golem into a caught Golett, after StartCapture has allowed the
     * capture.
     */
    private static void onCaptured(CaptureEvent.SuccessfulCapture event) {
        if (!CopperGolem.is(event.getPokemon())) {
            return;
        }
        // The catchable check is repeated here, so a capture that reaches success is still stopped
        // when catching is off.
        if (!GolemConfig.get().catchable()) {
            event.setCanceled(true);
            return;
        }
        // Remove any carried display before the golem becomes a caught Pokémon.
        PixelmonEntity entity = event.getPokemon().getPixelmonEntity().orElse(null);
        if (entity != null) {
            GolemCarry.discardDisplay(entity);
        }
        CopperGolem.convertCaught(
                event.getPokemon(), entity, event.getPlayer(), event.getPokeBallEntity());
    }

    /** Cancels battles that involve a golem unless golems are battleable. */
    private static void onBattleStart(BattleStartedEvent.Pre event) {
        // When battles are allowed, no team is inspected.
        if (GolemConfig.get().battleable()) return;
        if (involvesGolem(event.getTeamOne()) || involvesGolem(event.getTeamTwo())) {
            event.setCanceled(true);
        }
    }

    /**
     * Queues the golem for cleanup at the end of the server tick. Golems removed for good also
     * drop their items; ingots only when killed or dying.
     */
    private static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof PixelmonEntity golem)
                || !CopperGolem.is(golem)) {
            return;
        }
        // Every golem leaving the level is queued, whatever the reason; onServerTick decides later
        // whether its state is really dropped.
        PENDING_CLEANUP.add(golem);
        Entity.RemovalReason reason = golem.getRemovalReason();
        // Only reasons that destroy the entity (not unloading or changing dimension) drop items.
        // KILLED, or a golem already dead or dying, also gets ingots; a plain discard does not.
        if (reason != null && reason.shouldDestroy()) {
            dropOnRemoval(golem, reason == Entity.RemovalReason.KILLED || golem.isDeadOrDying());
        }
    }

    /**
     * Records the death so its drops are emitted at the end of the server tick. Battle deaths
     * drop no ingots.
     */
    private static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()
                || !(event.getEntity() instanceof PixelmonEntity golem)
                || !CopperGolem.is(golem)) {
            return;
        }
        var s = event.getSource();
        // A death from Pixelmon battle damage is recorded with ingots set to false.
        boolean battle = s.is(com.pixelmonmod.pixelmon.api.registries.PixelmonDamageTypes.BATTLE_DAMAGE);
        // Position and level are copied now, because by the end of the tick the entity may already
        // be removed.
        PENDING_DEATHS.add(new PendingDeath(golem, golem.level(),
                golem.getX(), golem.getY(), golem.getZ(), !battle));
    }

    /**
     * Drops are rolled now with the golem's own random, but spawned only when onServerTick drains
     * PENDING_DROPS.
     */
    private static void dropOnRemoval(PixelmonEntity golem, boolean ingots) {
        for (ItemStack stack
                : GolemDrops.deathDrops(golem, golem.getRandom(), ingots)) {
            queueDrop(golem.level(), golem.getX(), golem.getY(), golem.getZ(), stack);
        }
    }

    /** Queues a non-empty stack to be spawned as an item entity at the end of the server tick. */
    public static void queueDrop(net.minecraft.world.level.Level level, double x, double y,
                                 double z, ItemStack stack) {
        if (!stack.isEmpty()) PENDING_DROPS.add(new PendingDrop(level, x, y, z, stack));
    }

    private record PendingDrop(net.minecraft.world.level.Level level, double x, double y,
                               double z, ItemStack stack) {}

    private record PendingDeath(PixelmonEntity golem, net.minecraft.world.level.Level level,
                                double x, double y, double z, boolean ingots) {}

    /**
     * Filled by the event handlers and drained only in onServerTick; each drain copies the list
     * and clears it before processing.
     */
    private static final java.util.List<PendingDeath> PENDING_DEATHS = new java.util.ArrayList<>();
    private static final java.util.List<PixelmonEntity> PENDING_CLEANUP = new java.util.ArrayList<>();
    private static final java.util.List<PendingDrop> PENDING_DROPS = new java.util.ArrayList<>();

    /**
     * Server tick end: oxidizes caught parties, settles queued removals, turns queued deaths into
     * drops and spawns queued drops.
     */
    private static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        // Every 20 ticks (1 s).
        if (event.getServer().getTickCount() % 20 == 0) {
            tickCaughtParties(event.getServer());
        }
        if (!PENDING_CLEANUP.isEmpty()) {
            // Copying before clearing means entries added while the batch runs wait for the next
            // tick instead of changing the list being looped over.
            var batch = new java.util.ArrayList<PixelmonEntity>(PENDING_CLEANUP);
            PENDING_CLEANUP.clear();
            for (PixelmonEntity golem : batch) {
                // Golems still in the world, or alive after a dimension change, keep their state.
                if (!golem.isRemoved() || golem.getRemovalReason() == Entity.RemovalReason.CHANGED_DIMENSION
                        && !golem.isDeadOrDying() && existsAnywhere(golem)) {
                    continue;
                }
                GolemCarry.discardDisplay(golem);
                GolemGoals.clear(golem);
            }
        }
        // Deaths are handled before drops, so their stacks go into PENDING_DROPS and spawn later
        // in this same tick.
        if (!PENDING_DEATHS.isEmpty()) {
            var deaths = new java.util.ArrayList<PendingDeath>(PENDING_DEATHS);
            PENDING_DEATHS.clear();
            for (PendingDeath d : deaths) {
                for (ItemStack stack
                        : GolemDrops.deathDrops(d.golem(), d.level().random, d.ingots())) {
                    queueDrop(d.level(), d.x(), d.y(), d.z(), stack);
                }
            }
        }
        if (!PENDING_DROPS.isEmpty()) {
            var batch = new java.util.ArrayList<PendingDrop>(PENDING_DROPS);
            PENDING_DROPS.clear();
            for (PendingDrop d : batch) {
                // Spawned half a block above the recorded position, with the default pickup delay
                // so it is not collected at once.
                var item = new net.minecraft.world.entity.item.ItemEntity(
                        d.level(), d.x(), d.y() + 0.5, d.z(), d.stack());
                item.setDefaultPickUpDelay();
                d.level().addFreshEntity(item);
            }
        }
    }

    /**
     * Oxidizes caught copper Golett in the parties of online players who are not in a battle,
     * when caught oxidation and the caught look are enabled.
     */
    private static void tickCaughtParties(MinecraftServer server) {
        GolemConfig.Snapshot cfg = GolemConfig.get();
        // Either setting being off stops all caught oxidation.
        if (!cfg.oxidation().caughtOxidize() || !cfg.caughtKeepsLook()) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (BattleRegistry.getBattle(player) != null) continue;
            var party = StorageProxy.getPartyNow(player);
            if (party == null) continue;
            boolean changed = false;
            for (Pokemon pokemon : party.getAll()) {
                if (pokemon == null || !CopperGolem.isCaught(pokemon)) continue;
                // 20 matches the every-20-ticks call in onServerTick; results are OR-ed so each
                // party is flagged for saving at most once.
                changed |= CopperGolem.tickCaughtOxidation(pokemon, player.getRandom(), 20);
            }
            if (changed) party.setNeedsSaving();
        }
    }

    /**
     * Whether another live entity with the golem's UUID exists in any level. Without a server
     * the golem is assumed to exist.
     */
    private static boolean existsAnywhere(PixelmonEntity golem) {
        // A golem that changes dimension is recreated under the same UUID, so any live entity
        // other than this one with that UUID counts as the golem still existing.
        var server = golem.level().getServer();
        if (server == null) return true;
        for (var level : server.getAllLevels()) {
            Entity found = level.getEntity(golem.getUUID());
            if (found != null && found != golem && !found.isRemoved()) return true;
        }
        return false;
    }

    /** Whether any participant of the team controls a golem. */
    private static boolean involvesGolem(com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant[] team) {
        // Null teams, participants and wrappers are skipped rather than failing; each controlled
        // Pokemon is checked through its original Pokemon.
        if (team == null) {
            return false;
        }
        for (var participant : team) {
            if (participant != null && participant.controlledPokemon != null) {
                for (var wrapper : participant.controlledPokemon) {
                    if (wrapper != null && CopperGolem.is(wrapper.getOriginalPokemon())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
