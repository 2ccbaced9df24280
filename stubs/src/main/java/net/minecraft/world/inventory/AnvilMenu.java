// Stand-in for Minecraft 1.21.1's AnvilMenu.
package net.minecraft.world.inventory;

public class AnvilMenu extends ItemCombinerMenu {
}
