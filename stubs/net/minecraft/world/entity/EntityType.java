// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: an entity kind with a factory and a size (called members only).
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY =
            Builder.<Display.ItemDisplay>of(Display.ItemDisplay::new, MobCategory.MISC).sized(0.0F, 0.0F).build("item_display");
    public static final EntityType<ItemEntity> ITEM =
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).build("item");
    public static final EntityType<LightningBolt> LIGHTNING_BOLT =
            Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F).build("lightning_bolt");
    public static final EntityType<Player> PLAYER =
            Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F).build("player");

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final String descriptionId;

    EntityType(EntityFactory<T> factory, float width, float height, String key) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.descriptionId = "entity." + (key.contains(":") ? key.replace(':', '.') : "minecraft." + key);
    }

    /** A new entity of this type in the level (not yet added to it), or null when the type can't be made this way. */
    @Nullable
    public T create(Level level) {
        // There is no feature-flag check here, while Minecraft's create returns null when the type
        // isn't enabled in the level's features.
        return factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            // The category is ignored in this stub, while Minecraft's builder stores it on the
            // type.
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public EntityType<T> build(String key) {
            return new EntityType<>(factory, width, height, key);
        }
    }
}
