// Stand-in for GriefDefender's com.griefdefender.api.claim.TrustType: a level of trust in a claim.
package com.griefdefender.api.claim;

public interface TrustType {
    String getName();
}
