// Stand-in for FML's net.neoforged.fml.ModContainer: a loaded mod with its id and mod event bus (called members only).
package net.neoforged.fml;

import javax.annotation.Nullable;

import net.neoforged.bus.api.IEventBus;

public class ModContainer {
    private final String modId;
    @Nullable
    private final IEventBus eventBus;

    /** Stand-in constructor: the start makes the container for the mod it loads. */
    public ModContainer(String modId, @Nullable IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public String getNamespace() {
        return modId;
    }

    @Nullable
    public IEventBus getEventBus() {
        return eventBus;
    }
}
