// Stand-in for Minecraft 1.21.1's Ingredient: matches any of its items.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    public ItemStack[] getItems() {
        return items;
    }

    @Override
    public boolean test(ItemStack stack) {
        // With no items nothing matches and a null stack throws; Minecraft's empty ingredient
        // matches empty stacks and null gives false.
        return Arrays.stream(items).anyMatch(item -> item.getItem() == stack.getItem());
    }
}
