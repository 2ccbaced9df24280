// Stand-in for Minecraft 1.21.1's ItemCombinerMenu: two inputs and a result.
package net.minecraft.world.inventory;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
}
