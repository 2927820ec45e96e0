// Stand-in for GriefDefender's com.griefdefender.api.GriefDefender: entry to the API; unusable until the stand-in is started.
package com.griefdefender.api;

import com.griefdefender.api.permission.PermissionManager;
import com.griefdefender.standin.StandInGriefDefender;

public final class GriefDefender {
    private GriefDefender() {
    }

    /** @throws IllegalStateException until {@link StandInGriefDefender#start()} */
    public static Core getCore() {
        return StandInGriefDefender.running();
    }

    /** @throws IllegalStateException until {@link StandInGriefDefender#start()} */
    public static PermissionManager getPermissionManager() {
        return StandInGriefDefender.running();
    }
}
