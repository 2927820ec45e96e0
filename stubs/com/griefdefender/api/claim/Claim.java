// Stand-in for GriefDefender's com.griefdefender.api.claim.Claim: a claimed area (called members only).
package com.griefdefender.api.claim;

import java.util.UUID;

import javax.annotation.Nullable;

public interface Claim {
    UUID getUniqueId();

    boolean isWilderness();

    boolean isAdminClaim();

    @Nullable
    UUID getOwnerUniqueId();

    @Nullable
    String getOwnerName();

    /** True for the owner and for users trusted with this type or a higher one. */
    boolean isUserTrusted(UUID uuid, TrustType type);
}
