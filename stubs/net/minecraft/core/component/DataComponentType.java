// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: a typed key for item/block-entity components (called members only).
package net.minecraft.core.component;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.nbt.Tag;

public interface DataComponentType<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** True when the component is not saved with the item stack. */
    boolean isTransient();

    /** Stand-in for the codec: the NBT form of a value, or null when transient. */
    @Nullable
    Tag encode(T value);

    /** Stand-in for the codec: a value from its NBT form. */
    T decode(Tag tag);

    class Builder<T> {
        @Nullable
        private Function<T, Tag> encoder;
        @Nullable
        private Function<Tag, T> decoder;

        /** Stand-in for {@code persistent(Codec)}: how the value is written to and read from NBT. */
        public Builder<T> persistent(Function<T, Tag> encoder, Function<Tag, T> decoder) {
            this.encoder = encoder;
            this.decoder = decoder;
            return this;
        }

        public DataComponentType<T> build() {
            Function<T, Tag> enc = encoder;
            Function<Tag, T> dec = decoder;
            return new DataComponentType<>() {
                @Override
                public boolean isTransient() {
                    return enc == null;
                }

                @Override
                @Nullable
                public Tag encode(T value) {
                    return enc == null ? null : enc.apply(value);
                }

                @Override
                public T decode(Tag tag) {
                    if (dec == null) throw new IllegalStateException("Transient component has no decoder");
                    return dec.apply(tag);
                }

                @Override
                public String toString() {
                    return String.valueOf(net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this));
                }
            };
        }
    }
}
