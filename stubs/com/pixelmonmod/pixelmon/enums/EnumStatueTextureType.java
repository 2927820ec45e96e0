// Stand-in for Pixelmon's EnumStatueTextureType: the material a statue is shown in.
package com.pixelmonmod.pixelmon.enums;

public enum EnumStatueTextureType {
    OriginalTexture, Stone, Gold, Silver, Bronze, Prismarine, Sandstone;

    /** The type with that ordinal, or null when there is none. */
    public static EnumStatueTextureType getFromOrdinal(int ordinal) {
        EnumStatueTextureType[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : null;
    }
}
