// Stand-in for Minecraft 1.21.1's RecipeManager, holding the vanilla smelting recipes of the stand-in's items.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    /**
     * Only these four smelting recipes exist in this stub, where Minecraft fills its recipe
     * manager from the data packs on reload.
     */
    public RecipeManager() {
        smelting("iron_ingot_from_smelting_raw_iron", Items.RAW_IRON, Items.IRON_INGOT);
        smelting("iron_ingot_from_smelting_iron_ore", Items.IRON_ORE, Items.IRON_INGOT);
        smelting("charcoal", Items.OAK_LOG, Items.CHARCOAL);
        smelting("cooked_beef", Items.BEEF, Items.COOKED_BEEF);
    }

    private void smelting(String name, Item input, Item result) {
        recipes.add(new RecipeHolder<>(ResourceLocation.withDefaultNamespace(name),
                new SmeltingRecipe(Ingredient.of(input), new ItemStack(result))));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level))
                return Optional.of((RecipeHolder<T>) holder);
        }
        return Optional.empty();
    }
}
