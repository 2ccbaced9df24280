// Stand-in for JEI's vanilla RecipeTypes.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmithingRecipe;

public final class RecipeTypes {
    /**
     * Only SMITHING is defined here, while JEI's RecipeTypes has a constant for each vanilla
     * category.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final RecipeType<RecipeHolder<SmithingRecipe>> SMITHING =
            new RecipeType<>(ResourceLocation.withDefaultNamespace("smithing"), (Class) RecipeHolder.class);

    private RecipeTypes() {
    }
}
