// Stand-in for Minecraft's net.minecraft.core.HolderLookup: only the Provider type that saving and parsing take.
package net.minecraft.core;

public interface HolderLookup {
    /** Registry access handed to (de)serialisation; the stand-in reads the built-in registries directly. */
    interface Provider {
    }
}
