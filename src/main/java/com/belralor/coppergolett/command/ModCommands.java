/*
 * Builds the /coppergolett Brigadier tree and handles its reload subcommand. The root literal gets
 * a reload child, then each feature attaches its own children. The finished tree is handed to the
 * dispatcher in a single register call. Reload re-reads configs through ConfigRegistry, then
 * re-applies golem state. It then picks one of three chat messages from the report.
 */
package com.belralor.coppergolett.command;

import com.belralor.coppergolett.CopperGolett;
import com.belralor.coppergolett.config.ConfigRegistry;
import com.belralor.coppergolett.feature.copperchest.CopperChestCommands;
import com.belralor.coppergolett.feature.golem.GolemCommands;
import com.belralor.coppergolett.util.Msg;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Root {@code /coppergolett} dispatcher.
 *
 * <p>Feature sub-commands live in their own classes and are attached
 * to this root via {@code attach(LiteralArgumentBuilder)}. This class
 * only owns the {@code reload} subcommand.
 */
public final class ModCommands {

    private ModCommands() { }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(CopperGolett.MOD_ID);

        // The level-2 permission check sits on the reload node only, so it does not gate the root
        // or the subcommands the features attach.
        root.then(Commands.literal("reload")
                .requires(src -> src.hasPermission(2))
                .executes(ctx -> executeReload(ctx.getSource())));

        // Features must attach before dispatcher.register below, which builds nodes from the
        // builder as it stands at that moment.
        GolemCommands.attach(root);
        CopperChestCommands.attach(root);

        dispatcher.register(root);
        CopperGolett.LOGGER.info("[{}] Commands registered under /{}.", CopperGolett.MOD_ID, CopperGolett.MOD_ID);
    }

    /**
     * Reload every registered config, re-apply golem state via
     * {@link GolemCommands#reapplyAll} and report the outcome.
     */
    private static int executeReload(CommandSourceStack src) {
        ConfigRegistry.Report report = ConfigRegistry.reloadAll();

        // This runs whether or not any config failed, so golem state is re-applied from whatever
        // config values are held after the reload.
        GolemCommands.reapplyAll(src);

        if (report.allOk()) {
            String counts = report.counts();
            String flags  = report.okWithoutCounts();
            // With only the "golem" flag entry OK, counts is empty and the summary is just
            // "golem". With counts "3 items" and flags "golem", it becomes "3 items &7(golem OK)".
            String summary = counts.isEmpty() ? flags
                    : flags.isEmpty() ? counts : counts + " &7(" + flags + " OK)";
            Msg.sendT(src, "coppergolett.cmd.reload",
                    "&a[coppergolett] Reloaded: &f%s", summary);
            return 1;
        } else {
            String failed = String.join(", ", report.failed());
            // This branch covers only the case where every config failed. allOk() is true for an
            // empty list, so total here is at least 1.
            if (report.failed().size() == report.total()) {
                Msg.failT(src, "coppergolett.cmd.reload.failed",
                        "&c[coppergolett] Every config failed to load (&f%s&c), check the server log.", failed);
                // Returning 0 reports command failure to Brigadier. A partial failure below still
                // returns 1.
                return 0;
            }
            // The Loaded part shows counts() only, so flag configs that did load are left out of
            // this message.
            Msg.failT(src, "coppergolett.cmd.reload.partial",
                    "&e[coppergolett] Reloaded with errors. Failed: &f%s&e, check the server log. Loaded: &f%s",
                    failed, report.counts());
            return 1;
        }
    }
}
