// Stand-in for Minecraft's net.minecraft.world.level.block.LevelEvent: level event ids (called members only).
package net.minecraft.world.level.block;

public final class LevelEvent {
    private LevelEvent() {
    }

    public static final int PARTICLES_DESTROY_BLOCK = 2001;
    public static final int PARTICLES_SCRAPE = 3005;
    public static final int PARTICLES_WAX_OFF = 3004;
    public static final int PARTICLES_AND_SOUND_WAX_ON = 3003;
    public static final int PARTICLES_ELECTRIC_SPARK = 3002;
}
