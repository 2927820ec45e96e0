// Stand-in for Pixelmon's form growth data: mean size and its spread.
package com.pixelmonmod.pixelmon.api.pokemon.growth;

public record GrowthData(double mean, double standardDeviation) {
}
