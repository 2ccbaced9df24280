// Stand-in for Minecraft 1.21.1's AnvilScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AnvilMenu;

public class AnvilScreen extends ItemCombinerScreen<AnvilMenu> {
    /**
     * Mojang's constructor also takes the player's Inventory, and this one does not.
     */
    public AnvilScreen(AnvilMenu menu, Component title) {
        super(menu, title);
    }
}
