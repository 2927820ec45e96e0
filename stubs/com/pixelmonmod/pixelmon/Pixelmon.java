// Stand-in for Pixelmon's main class com.pixelmonmod.pixelmon.Pixelmon: its mod id and its event bus.
package com.pixelmonmod.pixelmon;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class Pixelmon {
    public static final String MODID = "pixelmon";
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
