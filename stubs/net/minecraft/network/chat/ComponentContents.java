// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents: what a component says, before styling and siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text of these contents (translations resolve to their fallback or key here). */
    String text();
}
