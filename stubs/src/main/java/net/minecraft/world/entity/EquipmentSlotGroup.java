// Stand-in for Minecraft 1.21.1's EquipmentSlotGroup.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public enum EquipmentSlotGroup {
    ANY(slot -> true),
    MAINHAND(slot -> slot == EquipmentSlot.MAINHAND),
    OFFHAND(slot -> slot == EquipmentSlot.OFFHAND),
    HAND(slot -> slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND),
    FEET(slot -> slot == EquipmentSlot.FEET),
    LEGS(slot -> slot == EquipmentSlot.LEGS),
    CHEST(slot -> slot == EquipmentSlot.CHEST),
    HEAD(slot -> slot == EquipmentSlot.HEAD),
    ARMOR(EquipmentSlot::isArmor),
    BODY(slot -> slot == EquipmentSlot.BODY);

    private final Predicate<EquipmentSlot> predicate;

    EquipmentSlotGroup(Predicate<EquipmentSlot> predicate) {
        this.predicate = predicate;
    }

    public boolean test(EquipmentSlot slot) {
        return predicate.test(slot);
    }
}
