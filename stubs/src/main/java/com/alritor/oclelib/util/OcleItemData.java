// Replacement for oclelib's OcleItemData (the maker's library, not served): flags and counters kept in
// the stack's custom data.
package com.alritor.oclelib.util;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class OcleItemData {
    private OcleItemData() {
    }

    public static CompoundTag read(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    public static void update(ItemStack stack, Consumer<CompoundTag> change) {
        CompoundTag tag = read(stack);
        change.accept(tag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static boolean getBoolean(ItemStack stack, String key) {
        return read(stack).getBoolean(key);
    }

    public static int getInt(ItemStack stack, String key) {
        return read(stack).getInt(key);
    }

    public static void setBoolean(ItemStack stack, String key, boolean value) {
        update(stack, tag -> tag.putBoolean(key, value));
    }

    public static void setInt(ItemStack stack, String key, int value) {
        update(stack, tag -> tag.putInt(key, value));
    }
}
