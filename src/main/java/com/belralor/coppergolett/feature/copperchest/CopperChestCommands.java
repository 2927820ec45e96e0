/*
 * Adds operator commands for Copper Chests to an existing Brigadier root: giving chest items,
 * setting or reading the state of the chest the player is looking at, and queueing an overlay
 * repair around the caller. The stage and inspect commands both find their target with the same
 * ray pick, limited to the player's block interaction range. Both go through ChestOxidation, one
 * to write a state and one to read the countdown. Every handler answers through Msg, with a
 * translation key and a fallback text, and returns Brigadier's result count.
 */
package com.belralor.coppergolett.feature.copperchest;

import com.belralor.coppergolett.feature.oxidation.CopperEffects;
import com.belralor.coppergolett.util.Msg;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Copper Chest commands, added as branches of the golem's {@code /coppergolett} tree:
 * <ul>
 *   <li>{@code /coppergolett give chest [<players>] [<count>]} — gives Copper Chest items;</li>
 *   <li>{@code /coppergolett chests stage <0-3> [waxed]} — restage the block you look at;</li>
 *   <li>{@code /coppergolett chests inspect} — the block you look at's stage, waxed state and the
 *   time until its next oxidation step;</li>
 *   <li>{@code /coppergolett chests repair [<radius>]} — queue nearby loaded chunks for a Copper
 *   Chest overlay check.</li>
 * </ul>
 * Requires permission level 2.
 */
public final class CopperChestCommands {
    private CopperChestCommands() {
    }

    /** Attaches the {@code give chest} and {@code chests} branches to the {@code /coppergolett} tree. */
    public static void attach(LiteralArgumentBuilder<CommandSourceStack> root) {
        // Without arguments the command gives one chest to the caller, and getPlayerOrException
        // makes it fail when run from a non-player source. The count is limited to 1 to 64 by the
        // argument type.
        root.then(Commands.literal("give").requires(s -> s.hasPermission(2))
            .then(Commands.literal("chest")
                .executes(ctx -> give(ctx.getSource(),
                    List.of(ctx.getSource().getPlayerOrException()), 1))
                .then(Commands.argument("players", EntityArgument.players())
                    .executes(ctx -> give(ctx.getSource(), EntityArgument.getPlayers(ctx, "players"), 1))
                    .then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
                        .executes(ctx -> give(ctx.getSource(), EntityArgument.getPlayers(ctx, "players"),
                            IntegerArgumentType.getInteger(ctx, "count"))))))
        );

        // One permission check covers the whole chests branch. Repair uses radius 4 when none is
        // given and accepts 0 to 16. Stage takes only 0 to 3, and waxed is false when omitted.
        root.then(Commands.literal("chests").requires(s -> s.hasPermission(2))
            .then(Commands.literal("inspect").executes(ctx -> inspect(ctx.getSource())))
            .then(Commands.literal("stage")
                .then(Commands.argument("stage", IntegerArgumentType.integer(0, 3))
                    .executes(ctx -> stage(ctx.getSource(),
                        IntegerArgumentType.getInteger(ctx, "stage"), false))
                    .then(Commands.argument("waxed", BoolArgumentType.bool())
                        .executes(ctx -> stage(ctx.getSource(),
                            IntegerArgumentType.getInteger(ctx, "stage"),
                            BoolArgumentType.getBool(ctx, "waxed"))))))
            .then(Commands.literal("repair")
                .executes(ctx -> repair(ctx.getSource(), 4))
                .then(Commands.argument("radius", IntegerArgumentType.integer(0, 16))
                    .executes(ctx -> repair(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius")))))
        );
    }

    private static int give(CommandSourceStack src, Collection<ServerPlayer> players, int count)
            throws CommandSyntaxException {
        for (ServerPlayer p : players) {
            // Each player gets a freshly made stack, because Inventory.add can shrink the stack it
            // is given.
            ItemStack stack = CopperChests.createItem(count);
            // Whatever did not fit stays in the stack and is dropped at the player's feet, so a
            // full inventory still receives the items.
            if (!p.getInventory().add(stack) && !stack.isEmpty()) {
                p.drop(stack, false);
            }
        }
        Msg.sendT(src, "coppergolett.cmd.chest.give",
            "&a[coppergolett] Gave %s Copper Chest(s) to %s player(s).", count, players.size());
        // The result is the number of players targeted, not the number of items given.
        return players.size();
    }

    /** Sets the stage of the block the caller is looking at. */
    private static int stage(CommandSourceStack src, int stage, boolean waxed) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        // Picks only blocks, without fluids, at the player's block interaction range, so the
        // target is the block the crosshair would interact with.
        HitResult hit = player.pick(player.blockInteractionRange(), 0.0F, false);
        if (hit instanceof BlockHitResult bhr && hit.getType() == HitResult.Type.BLOCK
                && src.getLevel().getBlockEntity(bhr.getBlockPos()) instanceof ChestBlockEntity be
                && CopperChests.isCopperChest(be)) {
            // Only the looked-at half is changed; a paired half keeps its own state.
            ChestOxidation.setState(src.getLevel(), bhr.getBlockPos(), be, stage, waxed);
            Msg.sendT(src, waxed ? "coppergolett.cmd.chest.stage.waxed" : "coppergolett.cmd.chest.stage",
                waxed ? "&a[coppergolett] Chest set to stage %s (waxed)." : "&a[coppergolett] Chest set to stage %s.",
                stage);
            // Going through ChestOxidation.setState also clears any running countdown, so a
            // restaged chest starts a fresh ageing interval.
            return 1;
        }
        Msg.failT(src, "coppergolett.cmd.look_chest", "&c[coppergolett] Look at a Copper Chest first.");
        return 0;
    }

    /** Reports the block the caller is looking at: stage, waxed state and time until the next oxidation. */
    private static int inspect(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        HitResult hit = player.pick(player.blockInteractionRange(), 0.0F, false);
        // The block entity is fetched again below because the pattern variable bhr cannot carry
        // the block entity out of this negated check.
        if (!(hit instanceof BlockHitResult bhr) || hit.getType() != HitResult.Type.BLOCK
                || !CopperChests.isCopperChest(src.getLevel().getBlockEntity(bhr.getBlockPos()))) {
            Msg.failT(src, "coppergolett.cmd.look_chest", "&c[coppergolett] Look at a Copper Chest first.");
            return 0;
        }
        BlockEntity be = src.getLevel().getBlockEntity(bhr.getBlockPos());
        int stage = CopperChests.stage(be);
        // A negative value means the chest is not ageing: it is waxed, already at stage 3,
        // oxidation is off, or no countdown has been stored yet.
        int left = ChestOxidation.ticksLeft(be);
        Msg.sendT(src, "coppergolett.cmd.chest.inspect",
            "&6[coppergolett] &fCopper Chest &7at %s, stage &f%s (%s)&7, waxed &f%s&7, next oxidation &f%s",
            bhr.getBlockPos().toShortString(), stage, CopperEffects.STAGE_NAMES[stage],
            String.valueOf(CopperChests.waxed(be)),
            left < 0 ? Msg.tr("coppergolett.cmd.chest.not_ageing", "not ageing")
                : Msg.tr("coppergolett.cmd.chest.minutes", "%s min",
                    String.format(Locale.ROOT, "%.1f", left / 1200.0)));
        return 1;
    }

    private static int repair(CommandSourceStack src, int radius) {
        // The search centres on the block that contains the command source's position, which also
        // works for non-player sources, and the returned chunk count is reported back.
        int n = ChestOverlays.queueRepair(src.getLevel(), BlockPos.containing(src.getPosition()), radius);
        Msg.sendT(src, "coppergolett.cmd.chest.repair",
            "&a[coppergolett] Queued %s loaded chunk(s) for a Copper Chest overlay check.", n);
        return 1;
    }
}
