// Stand-in for Brigadier's com.mojang.brigadier.Message: a text message (Minecraft's Component is one).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
