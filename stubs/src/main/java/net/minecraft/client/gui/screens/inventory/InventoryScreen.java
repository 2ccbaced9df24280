// Stand-in for Minecraft 1.21.1's InventoryScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        // A new menu is built here, while Minecraft reuses player.inventoryMenu.
        super(new InventoryMenu(player.getInventory()), Component.translatable("container.crafting"));
    }
}
