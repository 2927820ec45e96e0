// Stand-in for GriefDefender's com.griefdefender.api.User: a player known to GriefDefender.
package com.griefdefender.api;

import java.util.UUID;

public interface User {
    UUID getUniqueId();

    String getName();
}
