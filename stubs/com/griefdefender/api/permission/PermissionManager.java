// Stand-in for GriefDefender's com.griefdefender.api.permission.PermissionManager: flag permission queries (called members only).
package com.griefdefender.api.permission;

import com.griefdefender.api.Tristate;
import com.griefdefender.api.User;
import com.griefdefender.api.claim.Claim;
import com.griefdefender.api.claim.TrustType;
import com.griefdefender.api.permission.flag.Flag;

import java.util.Set;

import javax.annotation.Nullable;

public interface PermissionManager {
    /** The flag's value for the user at the block in the claim; FALSE where the user lacks {@code type} trust. */
    Tristate getActiveFlagPermissionValue(@Nullable Object event, int x, int y, int z, Claim claim, User user,
                                          Flag flag, Object source, Object target, Set<Context> contexts,
                                          @Nullable TrustType type, boolean checkOverride);
}
