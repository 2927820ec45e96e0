// Stand-in for GriefDefender's com.griefdefender.api.claim.TrustTypes: the trust levels, lowest first.
package com.griefdefender.api.claim;

import java.util.List;

public final class TrustTypes {
    private TrustTypes() {
    }

    private record Level(String getName) implements TrustType {
    }

    public static final TrustType NONE = new Level("none");
    public static final TrustType ACCESSOR = new Level("accessor");
    public static final TrustType CONTAINER = new Level("container");
    public static final TrustType BUILDER = new Level("builder");
    public static final TrustType MANAGER = new Level("manager");

    private static final List<TrustType> ORDER = List.of(NONE, ACCESSOR, CONTAINER, BUILDER, MANAGER);

    /** Stand-in: whether {@code held} trust includes {@code wanted} (higher trust covers lower). */
    public static boolean covers(TrustType held, TrustType wanted) {
        return ORDER.indexOf(held) >= ORDER.indexOf(wanted);
    }
}
