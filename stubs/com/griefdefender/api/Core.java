// Stand-in for GriefDefender's com.griefdefender.api.Core: worlds, claims and users (called members only).
package com.griefdefender.api;

import com.griefdefender.api.claim.Claim;

import java.util.UUID;

import javax.annotation.Nullable;

public interface Core {
    @Nullable
    UUID getWorldUniqueId(Object world);

    /** The claim holding the block, or null outside every claim. */
    @Nullable
    Claim getClaimAt(UUID worldUniqueId, int x, int y, int z);

    @Nullable
    User getUser(UUID uuid);
}
