// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the vanilla component types called, with their NBT forms.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;

public final class DataComponents {
    private DataComponents() {
    }

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            DataComponentType.<CustomData>builder().persistent(d -> d.copyTag(), t -> CustomData.of((CompoundTag) t)));
    /**
     * Any int encodes here; the game's codec rejects stack sizes outside 1 to 99, and also
     * requires max_damage to be positive and damage to be non-negative.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", intType());
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", intType());
    public static final DataComponentType<Integer> DAMAGE = register("damage", intType());
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            DataComponentType.<Component>builder().persistent(
                    c -> StringTag.valueOf(Component.Serializer.toJson(c, RegistryAccess.EMPTY)),
                    t -> Component.Serializer.fromJson(t.getAsString(), RegistryAccess.EMPTY)));
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = register("custom_model_data",
            DataComponentType.<CustomModelData>builder().persistent(c -> IntTag.valueOf(c.value()),
                    t -> new CustomModelData(((NumericTag) t).getAsInt())));

    private static DataComponentType.Builder<Integer> intType() {
        return DataComponentType.<Integer>builder().persistent(IntTag::valueOf, t -> ((NumericTag) t).getAsInt());
    }

    private static <T> DataComponentType<T> register(String name, DataComponentType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, builder.build());
    }
}
