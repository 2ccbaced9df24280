package com.alritor.randomattribute.compat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import vazkii.patchouli.api.PatchouliAPI;

public class PatchouliCompat {
    /**
     * Returns ItemStack.EMPTY instead of throwing when the guide cannot be built, so callers only
     * need an isEmpty check.
     */
    public static ItemStack getBook() {
        try {
            // Create the ItemStack using the PatchouliAPI
            ItemStack stack = PatchouliAPI.get()
                    .getBookStack(ResourceLocation.fromNamespaceAndPath("randomattributes", "guide"));

            // Force getTooltipLines to check that the book resolves.
            // If the book doesn't exist, it will throw IllegalArgumentException.
            try {
                // A null level is passed and the lines are discarded; the call only forces the
                // book to resolve.
                stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL);
                return stack;
            } catch (IllegalArgumentException e) {
                // Book doesn't exist: return empty stack
                return ItemStack.EMPTY;
            }
        } catch (Exception e) {
            // An error occurred loading the book
            return ItemStack.EMPTY;
        }
    }
}
