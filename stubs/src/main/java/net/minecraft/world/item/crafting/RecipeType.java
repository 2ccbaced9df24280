// Stand-in for Minecraft 1.21.1's RecipeType.
package net.minecraft.world.item.crafting;

/**
 * Being a record, types with equal names are equal here; vanilla recipe types compare by identity.
 */
public record RecipeType<T extends Recipe<?>>(String name) {
    public static final RecipeType<SmeltingRecipe> SMELTING = new RecipeType<>("smelting");
    public static final RecipeType<SmithingRecipe> SMITHING = new RecipeType<>("smithing");
}
