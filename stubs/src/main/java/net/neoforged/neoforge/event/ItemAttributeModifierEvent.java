// Stand-in for NeoForge 21.1's ItemAttributeModifierEvent: listeners add to a stack's modifiers.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final List<ItemAttributeModifiers.Entry> modifiers;

    public ItemAttributeModifierEvent(ItemStack stack, ItemAttributeModifiers defaultModifiers) {
        this.stack = stack;
        this.modifiers = new ArrayList<>(defaultModifiers.modifiers());
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public List<ItemAttributeModifiers.Entry> getModifiers() {
        return List.copyOf(modifiers);
    }

    /** Adds the modifier unless one with the same id is already there for that attribute. */
    public boolean addModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        for (ItemAttributeModifiers.Entry entry : modifiers) {
            if (entry.attribute().value() == attribute.value() && entry.modifier().id().equals(modifier.id()))
                return false;
        }
        return modifiers.add(new ItemAttributeModifiers.Entry(attribute, modifier, slot));
    }

    public ItemAttributeModifiers build() {
        return new ItemAttributeModifiers(List.copyOf(modifiers));
    }
}
