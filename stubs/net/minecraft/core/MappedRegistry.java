// Stand-in for Minecraft's net.minecraft.core.MappedRegistry: the map-backed registry behind BuiltInRegistries.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<T> byIndex = new ArrayList<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    void register(ResourceLocation id, T value) {
        // Only a repeated id throws here; the game also throws on a repeated value and on
        // registering after the registry is frozen.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        byId.put(id, value);
        byValue.put(value, id);
        byIndex.add(value);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        // Lookups bootstrap on demand in this stub, unlike the game's registry.
        Bootstrap.bootStrap();
        return byValue.get(value);
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        ResourceLocation id = getKey(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key, id));
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Bootstrap.bootStrap();
        return id == null ? null : byId.get(id);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        Bootstrap.bootStrap();
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        Bootstrap.bootStrap();
        return byId.keySet();
    }

    @Override
    public int getId(@Nullable T value) {
        Bootstrap.bootStrap();
        return byIndex.indexOf(value);
    }

    @Override
    public Iterator<T> iterator() {
        Bootstrap.bootStrap();
        return byIndex.iterator();
    }
}
