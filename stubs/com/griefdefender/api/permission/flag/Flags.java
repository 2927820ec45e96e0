// Stand-in for GriefDefender's com.griefdefender.api.permission.flag.Flags: the flags (called members only).
package com.griefdefender.api.permission.flag;

public final class Flags {
    private Flags() {
    }

    private record Named(String getName) implements Flag {
    }

    public static final Flag INTERACT_INVENTORY = new Named("interact-inventory");
    public static final Flag INTERACT_ENTITY_SECONDARY = new Named("interact-entity-secondary");
}
