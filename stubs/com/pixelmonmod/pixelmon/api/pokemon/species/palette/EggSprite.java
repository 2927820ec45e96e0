// Stand-in for Pixelmon's EggSprite: egg sprites by hatch progress.
package com.pixelmonmod.pixelmon.api.pokemon.species.palette;

import com.pixelmonmod.pixelmon.api.util.ResourceWithFallback;

import java.util.TreeMap;

public class EggSprite {
    private final TreeMap<Integer, ResourceWithFallback> sprites;

    private EggSprite(TreeMap<Integer, ResourceWithFallback> sprites) {
        this.sprites = sprites;
    }

    public static EggSprite fromMap(TreeMap<Integer, ResourceWithFallback> sprites) {
        return new EggSprite(new TreeMap<>(sprites));
    }

    public TreeMap<Integer, ResourceWithFallback> getSprites() {
        return sprites;
    }
}
