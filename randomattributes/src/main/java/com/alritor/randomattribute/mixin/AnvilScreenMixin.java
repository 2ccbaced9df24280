/*
 * Mirrors the server-side cap change in the anvil screen's label drawing: the int constant 40 in
 * AnvilScreen.renderLabels becomes Integer.MAX_VALUE when the menu's second input holds one of
 * twelve listed items. The list must match the one in AnvilMenuMixin. If the two lists differ, the
 * client would label a result too expensive that the server allows, or the reverse.
 */
package com.alritor.randomattribute.mixin;

import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.ItemCombinerScreen;
import net.minecraft.world.inventory.ItemCombinerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(AnvilScreen.class)
public class AnvilScreenMixin {
    @ModifyConstant(method = "renderLabels", constant = @Constant(intValue = 40))
    private int randomattributes$bypassTooExpensiveClient(int originalLimit) {
        // The cast goes through Object because the mixin class is not a subtype of the screen; at
        // runtime this is the AnvilScreen.
        ItemCombinerScreen<?> screen = (ItemCombinerScreen<?>) (Object) this;
        // The screen's own menu holds the slots it displays, so the check sees the same inputs the
        // player sees.
        ItemCombinerMenu menu = screen.getMenu();
        net.minecraft.world.item.ItemStack right = menu.getSlot(1).getItem();

        if (!right.isEmpty()) {
            net.minecraft.world.item.Item item = right.getItem();
            
            // These are the same twelve items as in AnvilMenuMixin, compared by identity because
            // each Item is a single registered instance.
            if (item == net.minecraft.world.item.Items.LAPIS_BLOCK || 
                item == net.minecraft.world.item.Items.MAGMA_CREAM || 
                item == net.minecraft.world.item.Items.GHAST_TEAR || 
                item == net.minecraft.world.item.Items.PHANTOM_MEMBRANE || 
                item == net.minecraft.world.item.Items.EMERALD || 
                item == net.minecraft.world.item.Items.AMETHYST_SHARD || 
                item == net.minecraft.world.item.Items.REDSTONE_BLOCK ||
                item == net.minecraft.world.item.Items.PRISMARINE_SHARD ||
                item == net.minecraft.world.item.Items.ECHO_SHARD ||
                item == net.minecraft.world.item.Items.FERMENTED_SPIDER_EYE ||
                item == net.minecraft.world.item.Items.IRON_BLOCK ||
                item == net.minecraft.world.item.Items.DRAGON_BREATH) {
                // No shown cost can reach this bound, so the label's cost check against the cap
                // does not trip for these items.
                return Integer.MAX_VALUE;
            }
        }
        // An empty slot or any other item leaves the vanilla label behaviour unchanged.
        return originalLimit;
    }
}
