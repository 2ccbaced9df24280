// Stand-in for Minecraft 1.21.1's SmithingTransformRecipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record SmithingTransformRecipe(Ingredient template, Ingredient base, Ingredient addition, ItemStack result)
        implements SmithingRecipe {
    @Override
    public boolean matches(RecipeInput input, Level level) {
        return template.test(input.getItem(0)) && base.test(input.getItem(1)) && addition.test(input.getItem(2));
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }
}
