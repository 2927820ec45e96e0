// Stand-in for NeoForge's net.neoforged.neoforge.common.util.TriState: allow / default / deny.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE, DEFAULT, FALSE
}
