// Stand-in for Minecraft's net.minecraft.nbt.ListTag: a list of tags of one type (called members only).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public int getElementType() {
        return type;
    }

    private void check(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Can't add an end tag to a list");
        if (type == TAG_END || list.isEmpty()) {
            type = tag.getId();
        } else if (type != tag.getId()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public Tag set(int i, Tag tag) {
        check(tag);
        return list.set(i, tag);
    }

    @Override
    public void add(int i, Tag tag) {
        check(tag);
        list.add(i, tag);
    }

    @Override
    public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    @Override
    public int size() {
        return list.size();
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof ListTag l ? l : new ListTag();
    }

    public String getString(int i) {
        return i >= 0 && i < size() ? list.get(i) instanceof StringTag s ? s.getAsString() : list.get(i).toString() : "";
    }

    public int getInt(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    public long getLong(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof NumericTag n ? n.getAsLong() : 0L;
    }

    public double getDouble(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof NumericTag n ? n.getAsDouble() : 0.0D;
    }

    public float getFloat(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof NumericTag n ? n.getAsFloat() : 0.0F;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.copy());
        return copy;
    }

    @Override
    public String toString() {
        // Uses Java list printing, with spaces after commas; the game's SNBT prints [1,2] without
        // them.
        return list.toString();
    }
}
