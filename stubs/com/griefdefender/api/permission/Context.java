// Stand-in for GriefDefender's com.griefdefender.api.permission.Context: a key/value permission context.
package com.griefdefender.api.permission;

public final class Context {
    private final String key;
    private final String value;

    public Context(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
