// Replacement for oclelib's OcleAttributeHelper.
package com.alritor.oclelib.util;

import java.util.UUID;

import com.alritor.oclelib.attribute.OcleStoredAttribute;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class OcleAttributeHelper {
    private OcleAttributeHelper() {
    }

    /** A stored modifier of the registered attribute with an id of its own. */
    public static OcleStoredAttribute createStoredModifier(Attribute attribute, double amount,
            AttributeModifier.Operation operation, EquipmentSlotGroup slotGroup) {
        ResourceLocation attributeId = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
        if (attributeId == null)
            throw new IllegalArgumentException("Unregistered attribute " + attribute.getDescriptionId());
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath("oclelib", "stored/" + UUID.randomUUID());
        return new OcleStoredAttribute(attributeId, amount, operation, modifierId, slotGroup);
    }
}
