/*
 * Handles player actions on statues that GolemStatues.is recognises, plus placing statue items, on
 * the server only. register adds four NeoForge listeners; it should run once, since each
 * addListener call adds another listener. Right-clicking a statue picks pose, revive or pick-up
 * from the held item and sneak state. Left-clicking steps a frame, and sneak-right-clicking a
 * block places a statue. Each action handler cancels the event before checking protection, so a
 * denied player still gets no default behaviour.
 */
package com.belralor.coppergolett.feature.statue;

import com.belralor.coppergolett.feature.oxidation.CopperEffects;
import com.belralor.coppergolett.feature.protection.ContainerAccessProvider;
import com.pixelmonmod.pixelmon.entities.pixelmon.StatueEntity;
import com.pixelmonmod.pixelmon.init.registry.ItemRegistration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Server-side interaction for golem statues: applying their look on spawn, posing, reviving with an axe,
 * picking up, stepping animation frames and placing.
 *
 * <p>{@link #onInteract} handles right-clicks on a statue (cycle pose / revive / pick up);
 * {@link #onRightClickBlock} handles only the sneak-right-click placement. The chisel is always left alone.
 */
public final class StatueEvents {
    private StatueEvents() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(StatueEvents::onJoin);
        NeoForge.EVENT_BUS.addListener(StatueEvents::onInteract);
        NeoForge.EVENT_BUS.addListener(StatueEvents::onAttack);
        NeoForge.EVENT_BUS.addListener(StatueEvents::onRightClickBlock);
    }

    /** Applies the golem look when a golem statue joins a server level. */
    private static void onJoin(EntityJoinLevelEvent event) {
        // The look is applied only on the server side, and only to statues GolemStatues.is
        // accepts; other statues join untouched.
        if (!event.getLevel().isClientSide()
                && event.getEntity() instanceof StatueEntity statue
                && GolemStatues.is(statue)) {
            GolemStatues.applyLook(statue);
        }
    }

    private static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Only the main-hand event is handled, so the same click is not handled a second time for
        // the off hand.
        if (event.getLevel().isClientSide() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        // A statue already removed this tick is skipped, so it cannot be picked up or revived
        // twice.
        if (!(event.getTarget() instanceof StatueEntity statue) || !GolemStatues.is(statue) || statue.isRemoved()) {
            return; // only our golem statues (not all statues)
        }
        Player player = event.getEntity();
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (!held.isEmpty() && held.getItem() == ItemRegistration.CHISEL.value()) {
            return; // leave the chisel's own interaction alone
        }
        // An axe revives whether or not the player sneaks. An empty hand picks up when sneaking
        // and poses otherwise.
        boolean axe = CopperEffects.isAxe(held);
        boolean pickUp = held.isEmpty() && player.isShiftKeyDown(); // sneak-right-click, empty hand -> pick up
        boolean animate = held.isEmpty() && !player.isShiftKeyDown(); // plain right-click, empty hand -> pose
        if (!axe && !pickUp && !animate) {
            return; // any other held item is left alone
        }
        // The event is cancelled before the protection check, so a denied player still gets no
        // default statue interaction.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!allowed(statue, player)) {
            return; // denied by a protection provider
        }
        if (animate) {
            GolemStatues.cycleAnimation(statue); // right-click -> next animation
        } else if (axe) {
            GolemStatues.revive(statue, player, InteractionHand.MAIN_HAND, held);
        } else {
            if (!GolemStatues.mayPickUp(statue, player)) {
                return;
            }
            // Give the statue item to the player (or drop it) and remove the entity.
            ItemStack item = GolemStatues.toItem(statue);
            statue.discard();
            if (!player.getInventory().add(item)) {
                player.drop(item, false);
            }
        }
    }

    /**
     * Left-clicking a golem statue steps its animation one frame (backwards when sneaking) instead of
     * damaging it. The chisel is left alone; a player denied by a protection provider gets no step.
     */
    private static void onAttack(AttackEntityEvent event) {
        if (!(event.getTarget() instanceof StatueEntity statue) || !GolemStatues.is(statue) || statue.isRemoved()) {
            return;
        }
        Player player = event.getEntity();
        // The side is checked through the player's level because this handler has no early client
        // check like onInteract.
        if (player.level().isClientSide()) {
            return;
        }
        ItemStack held = player.getMainHandItem();
        if (!held.isEmpty() && held.getItem() == ItemRegistration.CHISEL.value()) {
            return; // leave the chisel's own attack alone
        }
        // The event is cancelled even for a denied player, so left-clicking never damages a golem
        // statue.
        event.setCanceled(true);
        if (!allowed(statue, player)) {
            return; // denied by a protection provider
        }
        // A sneaking player steps by -1 (back); otherwise by +1.
        GolemStatues.stepFrame(statue, player.isShiftKeyDown() ? -1 : 1);
    }

    /** {@code false} when a protection provider forbids the player using this statue. */
    private static boolean allowed(StatueEntity statue, Player player) {
        // Only a server player in a server level can be checked; any other pairing is allowed. A
        // null from denyEntityUse means no provider objected.
        if (player instanceof ServerPlayer sp && statue.level() instanceof ServerLevel sl) {
            return ContainerAccessProvider.get().denyEntityUse(sl, statue, sp) == null;
        }
        return true;
    }

    /** Sneak-right-click with a statue item places the golem statue on the clicked face. */
    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Player player = event.getEntity();
        if (!player.isShiftKeyDown()) {
            return; // only sneak-right-click places
        }
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (!GolemStatues.isStatueItem(held)) {
            return; // not a statue item — normal use handles it
        }
        event.setCanceled(true); // stop the normal item use
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The cast relies on the client-side return above.
        ServerLevel level = (ServerLevel) event.getLevel();
        // A null face counts as UP. Clicking the top of the block at (10, 64, -3) gives pos (10,
        // 65, -3), and place gets (10.5, 65, -2.5), the centre of that block.
        BlockPos pos = event.getPos().relative(event.getFace() == null ? Direction.UP : event.getFace());
        // The target block must have no collision shape, and the player must be allowed to
        // interact there and to build.
        if (!level.mayInteract(player, pos) || !player.mayBuild()
                || !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
            return; // not allowed to build here, or the spot is occupied
        }
        // Adding 180 degrees to the player's yaw turns the statue to face the player. One item is
        // used up only when place succeeds and the player is not in creative.
        if (GolemStatues.place(level, held, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot() + 180.0F)
                && !player.isCreative()) {
            held.shrink(1);
        }
    }
}
