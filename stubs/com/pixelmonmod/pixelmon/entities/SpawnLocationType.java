// Stand-in for Pixelmon's SpawnLocationType: where a Pokemon was spawned.
package com.pixelmonmod.pixelmon.entities;

public enum SpawnLocationType {
    LAND, WATER, AIR, UNDERGROUND
}
