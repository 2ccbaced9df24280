package com.alritor.randomattribute;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.level.Level;

/**
 * Defines the behavior of the custom Smithing Table recipe used for Re-forging items.
 * <p>
 * It checks for the presence of the {@link RandomAttributes#REFORGE_TEMPLATE}, an item accepted by
 * {@link RandomAttributes#isEligibleItem}, and a catalyst accepted by {@link RandomAttributes#isCatalyst}.
 * </p>
 * <p>
 * The actual reforge logic is forwarded to {@link RandomAttributes#processSmithingReforge}.
 * </p>
 */
public class ReforgeSmithingRecipe implements SmithingRecipe {

    @Override
    public boolean matches(net.minecraft.world.item.crafting.SmithingRecipeInput input, Level level) {
        // All three slots must match. The template is compared by item only.
        return isTemplateIngredient(input.template()) && isBaseIngredient(input.base()) && isAdditionIngredient(input.addition());
    }

    @Override
    public ItemStack assemble(net.minecraft.world.item.crafting.SmithingRecipeInput input, HolderLookup.Provider registries) {
        // Only base and addition are passed on. The template takes part in matching but not in
        // building the result.
        return RandomAttributes.processSmithingReforge(input.base(), input.addition());
    }

    /**
     * There is no fixed output. The result exists only per input, in assemble.
     */
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    public boolean isTemplateIngredient(ItemStack stack) {
        return stack.is(RandomAttributes.REFORGE_TEMPLATE.get());
    }

    public boolean isBaseIngredient(ItemStack stack) {
        return RandomAttributes.isEligibleItem(stack); 
    }

    public boolean isAdditionIngredient(ItemStack stack) {
        return RandomAttributes.isCatalyst(stack);
    }

    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    public RecipeSerializer<?> getSerializer() {
        return RandomAttributes.REFORGE_SERIALIZER.get();
    }

    /**
     * Special recipes are kept out of the recipe book, which suits a result that depends on the
     * inputs.
     */
    public boolean isSpecial() {
        return true;
    }
}
