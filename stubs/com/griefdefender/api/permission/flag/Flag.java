// Stand-in for GriefDefender's com.griefdefender.api.permission.flag.Flag: a protection flag.
package com.griefdefender.api.permission.flag;

public interface Flag {
    String getName();
}
