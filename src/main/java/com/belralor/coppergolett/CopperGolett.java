/*
 * Bootstraps the mod by putting three server lifecycle listeners on the NeoForge game bus and
 * letting each feature add its own listeners. When commands are registered, the /coppergolett tree
 * is built. Just before the server starts, every config is reloaded and the outcome logged. Once
 * the server has started, the container access provider is initialised and the model patches are
 * applied.
 */
package com.belralor.coppergolett;

import com.belralor.coppergolett.command.ModCommands;
import com.belralor.coppergolett.config.ConfigRegistry;
import com.belralor.coppergolett.feature.copperchest.CopperChestEvents;
import com.belralor.coppergolett.feature.golem.GolemEvents;
import com.belralor.coppergolett.feature.protection.ContainerAccessProvider;
import com.belralor.coppergolett.feature.statue.GolettModelPatches;
import com.belralor.coppergolett.feature.statue.StatueEvents;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;

@Mod(CopperGolett.MOD_ID)
public class CopperGolett {

    public static final String MOD_ID = "coppergolett";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CopperGolett(IEventBus modEventBus, ModContainer container) {
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onServerAboutToStart);
        // LOWEST priority makes this handler run after listeners of higher priority for the same
        // event. The provider setup and model patches therefore see whatever those listeners have
        // done.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::onServerStarted);

        // Register feature event listeners
        GolemEvents.register();
        CopperChestEvents.register();
        StatueEvents.register();

        LOGGER.info("[{}] Registered event listeners.", MOD_ID);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        ModCommands.register(event.getDispatcher());
    }

    /** Loads every config before the server starts and logs the outcome. */
    private void onServerAboutToStart(ServerAboutToStartEvent event) {
        // reloadAll turns a config that throws into a failed entry instead of letting the
        // exception escape. A broken config is logged here and does not abort server startup.
        ConfigRegistry.Report report = ConfigRegistry.reloadAll();
        if (report.allOk()) {
            // Counted configs first, then flag configs by name: "Loaded 1 config(s): golem".
            String counts = report.counts(), flags = report.okWithoutCounts();
            LOGGER.info("[{}] Loaded {} config(s): {}", MOD_ID, report.total(),
                    counts.isEmpty() ? flags : flags.isEmpty() ? counts : counts + ", " + flags);
        } else {
            LOGGER.error("[{}] {} of {} config(s) failed to load: {}",
                    MOD_ID, report.failed().size(), report.total(),
                    String.join(", ", report.failed()));
        }
    }

    private void onServerStarted(ServerStartedEvent event) {
        // Initialise the container access provider once the server is up
        ContainerAccessProvider.get();
        GolettModelPatches.apply("server started");
    }
}
