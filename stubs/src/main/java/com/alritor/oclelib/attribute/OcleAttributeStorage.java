// Replacement for oclelib's OcleAttributeStorage: stored modifiers as a list in the stack's custom data
// under a key, and their application as real item attribute modifiers.
package com.alritor.oclelib.attribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.alritor.oclelib.util.OcleItemData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

public final class OcleAttributeStorage {
    private OcleAttributeStorage() {
    }

    public static List<OcleStoredAttribute> get(ItemStack stack, String key) {
        ListTag list = OcleItemData.read(stack).getList(key, Tag.TAG_COMPOUND);
        List<OcleStoredAttribute> stored = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            stored.add(new OcleStoredAttribute(
                    ResourceLocation.parse(entry.getString("Attribute")),
                    entry.getDouble("Amount"),
                    AttributeModifier.Operation.valueOf(entry.getString("Operation").toUpperCase(Locale.ROOT)),
                    ResourceLocation.parse(entry.getString("Id")),
                    EquipmentSlotGroup.valueOf(entry.getString("Slot").toUpperCase(Locale.ROOT))));
        }
        return List.copyOf(stored);
    }

    public static void set(ItemStack stack, String key, List<OcleStoredAttribute> attributes) {
        ListTag list = new ListTag();
        for (OcleStoredAttribute attribute : attributes) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Attribute", attribute.attributeId().toString());
            entry.putDouble("Amount", attribute.amount());
            entry.putString("Operation", attribute.operation().getSerializedName());
            entry.putString("Id", attribute.modifierId().toString());
            entry.putString("Slot", attribute.slotGroup().name().toLowerCase(Locale.ROOT));
            list.add(entry);
        }
        OcleItemData.update(stack, tag -> tag.put(key, list));
    }

    /** Adds each stored entry whose attribute is registered to the event, with its own id, amount, operation and slots. */
    public static void applyAll(ItemAttributeModifierEvent event, ItemStack stack, String key) {
        for (OcleStoredAttribute stored : get(stack, key)) {
            BuiltInRegistries.ATTRIBUTE.getHolder(stored.attributeId()).ifPresent(attribute -> event.addModifier(attribute,
                    new AttributeModifier(stored.modifierId(), stored.amount(), stored.operation()), stored.slotGroup()));
        }
    }
}
