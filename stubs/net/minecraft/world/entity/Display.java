// Stand-in for Minecraft's net.minecraft.world.entity.Display: display entities keeping their transformation and interpolation durations; ItemDisplay keeps its item and display context.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    private Transformation transformation = Transformation.identity();
    private int transformationInterpolationDuration;
    private int transformationInterpolationDelay;
    private int posRotInterpolationDuration;

    public Display(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    // Mixin @Invoker targets (the mod's DisplayAccessor): names and descriptors as in Minecraft.
    private void setTransformation(Transformation transformation) {
        // Unlike Minecraft, which writes this and the other display values to synced entity data
        // so clients receive them, this stub keeps them in plain fields.
        this.transformation = transformation;
    }

    private void setTransformationInterpolationDuration(int duration) {
        this.transformationInterpolationDuration = duration;
    }

    private void setTransformationInterpolationDelay(int delay) {
        this.transformationInterpolationDelay = delay;
    }

    private void setPosRotInterpolationDuration(int duration) {
        this.posRotInterpolationDuration = duration;
    }

    /** Stand-in getters so tests can read what the display would show. */
    public Transformation getTransformation() {
        return transformation;
    }

    public int getTransformationInterpolationDuration() {
        return transformationInterpolationDuration;
    }

    public int getTransformationInterpolationDelay() {
        return transformationInterpolationDelay;
    }

    public int getPosRotInterpolationDuration() {
        return posRotInterpolationDuration;
    }

    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.EMPTY;
        private ItemDisplayContext itemTransform = ItemDisplayContext.NONE;
        private final SlotAccess slot = new SlotAccess() {
            @Override
            public ItemStack get() {
                return itemStack;
            }

            @Override
            public boolean set(ItemStack stack) {
                setItemStack(stack);
                return true;
            }
        };

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        // Mixin @Invoker targets (the mod's ItemDisplayAccessor).
        private void setItemStack(ItemStack stack) {
            // Minecraft keeps the item in synced entity data, while here it is a plain field that
            // is also written through slot 0.
            this.itemStack = stack;
        }

        private void setItemTransform(ItemDisplayContext context) {
            this.itemTransform = context;
        }

        public ItemStack getItemStack() {
            return itemStack;
        }

        public ItemDisplayContext getItemTransform() {
            return itemTransform;
        }

        @Override
        public SlotAccess getSlot(int slot) {
            return slot == 0 ? this.slot : SlotAccess.NULL;
        }
    }
}
