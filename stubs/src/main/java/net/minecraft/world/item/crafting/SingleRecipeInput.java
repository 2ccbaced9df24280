// Stand-in for Minecraft 1.21.1's SingleRecipeInput.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record SingleRecipeInput(ItemStack item) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        // Any index gives the item here, where Minecraft throws for an index other than 0.
        return item;
    }
}
