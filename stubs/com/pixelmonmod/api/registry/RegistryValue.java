// Stand-in for Pixelmon's com.pixelmonmod.api.registry.RegistryValue: a lazy handle on a registry entry by key.
package com.pixelmonmod.api.registry;

import java.util.Optional;
import java.util.function.Function;

public final class RegistryValue<T> {
    private final String key;
    private final Function<String, T> lookup;

    public RegistryValue(String key, Function<String, T> lookup) {
        this.key = key;
        this.lookup = lookup;
    }

    public String getKey() {
        return key;
    }

    public Optional<T> getValue() {
        return Optional.ofNullable(lookup.apply(key));
    }

    /** The entry, or null while the registry does not hold it. */
    public T getValueUnsafe() {
        return lookup.apply(key);
    }
}
