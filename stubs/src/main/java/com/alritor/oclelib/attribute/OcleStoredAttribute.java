// Replacement for oclelib's OcleStoredAttribute: one attribute modifier as stored on a stack.
package com.alritor.oclelib.attribute;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record OcleStoredAttribute(ResourceLocation attributeId, double amount, AttributeModifier.Operation operation,
        ResourceLocation modifierId, EquipmentSlotGroup slotGroup) {
    /** The same modifier, same id, with another amount. */
    public OcleStoredAttribute withAmount(double amount) {
        return new OcleStoredAttribute(attributeId, amount, operation, modifierId, slotGroup);
    }
}
