// Stand-in for Minecraft 1.21.1's ItemCombinerScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ItemCombinerMenu;

public abstract class ItemCombinerScreen<T extends ItemCombinerMenu> extends AbstractContainerScreen<T> {
    /**
     * Mojang's constructor also takes the player's Inventory and a background texture location.
     */
    protected ItemCombinerScreen(T menu, Component title) {
        super(menu, title);
    }
}
