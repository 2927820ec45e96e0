// Stand-in for Minecraft's net.minecraft.util.StringRepresentable: an enum value's serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
