// Stand-in for Pixelmon's ResourceWithFallback: a resource location with a fallback used when it is missing.
package com.pixelmonmod.pixelmon.api.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public class ResourceWithFallback {
    private final ResourceLocation resource;
    private final ResourceLocation fallback;

    public ResourceWithFallback(ResourceLocation resource, ResourceLocation fallback) {
        this.resource = resource;
        this.fallback = fallback;
    }

    /** Reads a plain string, or an object {resource, fallback} whose fallback may itself be either. */
    public static ResourceWithFallback fromJson(JsonElement e) {
        if (e.isJsonPrimitive()) return new ResourceWithFallback(ResourceLocation.parse(e.getAsString()), null);
        JsonObject o = e.getAsJsonObject();
        ResourceWithFallback fb = o.has("fallback") ? fromJson(o.get("fallback")) : null;
        return new ResourceWithFallback(ResourceLocation.parse(o.get("resource").getAsString()), fb == null ? null : fb.getResource());
    }

    public ResourceLocation getResource() {
        return resource;
    }

    public ResourceLocation getFallback() {
        return fallback;
    }
}
