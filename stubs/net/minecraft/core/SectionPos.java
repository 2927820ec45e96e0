// Stand-in for Minecraft's net.minecraft.core.SectionPos: block/section coordinate conversion (called members only).
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }
}
