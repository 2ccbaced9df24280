/*
 * Raises the anvil's cost cap while the right-hand input holds one of twelve listed items, so such
 * combinations are not refused as too expensive. The mixin replaces each int constant 40 used in
 * AnvilMenu.createResult. The hook reads the current slot contents each time the result is
 * recomputed, and AnvilScreenMixin carries the same item list for the client side.
 */
package com.alritor.randomattribute.mixin;

import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ItemCombinerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(AnvilMenu.class)
public class AnvilMenuMixin {
    @ModifyConstant(method = "createResult", constant = @Constant(intValue = 40))
    private int randomattributes$bypassTooExpensiveServer(int originalLimit) {
        // The cast goes through Object because this mixin class does not extend the menu type; at
        // runtime this is the AnvilMenu, which is an ItemCombinerMenu.
        ItemCombinerMenu menu = (ItemCombinerMenu) (Object) this;
        // Slot 1 is the second, right-hand input; only its item decides the cap.
        net.minecraft.world.item.ItemStack right = menu.getSlot(1).getItem();

        if (!right.isEmpty()) {
            net.minecraft.world.item.Item item = right.getItem();
            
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
                // Effectively no level cost can reach this bound, so the too-expensive check never
                // trips for these items.
                return Integer.MAX_VALUE; // Allow up to Integer.MAX_VALUE levels
            }
        }
        // An empty slot or any other item keeps the vanilla cap of 40.
        return originalLimit;
    }
}
