// Stand-in for Pixelmon's PokemonBase: the species, form, gender and palette that pick a Pokemon's look (e.g. on sprite items).
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.species.gender.Gender;

public record PokemonBase(String species, String form, Gender gender, String palette) {
}
