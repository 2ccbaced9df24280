// Stand-in for Minecraft 1.21.1's EquipmentSlot.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(0), OFFHAND(0), FEET(0), LEGS(1), CHEST(2), HEAD(3), BODY(0);

    private final int index;

    EquipmentSlot(int index) {
        this.index = index;
    }

    /** The armor list index for armor slots. */
    public int getIndex() {
        return index;
    }

    public boolean isArmor() {
        return this != MAINHAND && this != OFFHAND && this != BODY;
    }
}
