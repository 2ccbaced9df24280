/*
 * Registers display-only smithing recipes with JEI that show what the reforge template does with
 * each catalyst item. registerRecipes scans the item registry for items in any of four rollable
 * tags and builds one shared base ingredient from them. It then calls addRecipe once per catalyst,
 * and each call appends a transform recipe whose output is an enchanted book renamed with a gold
 * translated label. The finished list goes to JEI under the vanilla smithing recipe type. The
 * static helpers only wrap values in Objects.requireNonNull so that @Nonnull-annotated library
 * parameters get checked arguments.
 */
package com.alritor.randomattribute.compat;

import com.alritor.randomattribute.RandomAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.level.ItemLike;

@JeiPlugin
public class JeiSmithingPlugin implements IModPlugin {

    @Nonnull
    @Override
    public ResourceLocation getPluginUid() {
        // A fixed id under the mod namespace; requireNonNull only satisfies the @Nonnull return
        // contract.
        return nonNullId(ResourceLocation.fromNamespaceAndPath("randomattributes", "smithing_plugin"));
    }

    @Override
    public void registerRecipes(@Nonnull IRecipeRegistration registry) {
        List<RecipeHolder<SmithingRecipe>> recipes = new ArrayList<>();

        // The template slot is identical for every recipe, so it is built once and passed to each
        // addRecipe call.
        Ingredient template = Ingredient.of(
                Objects.requireNonNull(RandomAttributes.REFORGE_TEMPLATE.get()));

        // Build a dynamic list of all rollable items
        List<Item> allRollableItems = new ArrayList<>();
        // Tag membership is tested through ItemStack.is, so each registered item is wrapped in a
        // default stack first. Because the four checks are OR-ed, an item in several tags is still
        // added only once.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item != null) {
                ItemStack stack = new ItemStack(item);
                if (stack.is(Objects.requireNonNull(RandomAttributes.Tags.Items.ROLLABLE_WEAPONS)) ||
                        stack.is(Objects.requireNonNull(RandomAttributes.Tags.Items.ROLLABLE_ARMOR)) ||
                        stack.is(Objects.requireNonNull(RandomAttributes.Tags.Items.ROLLABLE_TOOLS)) ||
                        stack.is(Objects.requireNonNull(RandomAttributes.Tags.Items.ROLLABLE_AXES))) {
                    allRollableItems.add(item);
                }
            }
        }

        // Fallback when no item matches the rollable tags
        if (allRollableItems.isEmpty()) {
            // Keeps the base slot from being an empty ingredient when no item carries the tags, so
            // the entries still list some base items.
            allRollableItems.add(Items.DIAMOND_SWORD);
            allRollableItems.add(Items.DIAMOND_CHESTPLATE);
            allRollableItems.add(Items.DIAMOND_PICKAXE);
        }

        // One base ingredient covering every rollable item is shared by all the recipes below.
        Ingredient base = Ingredient.of(toNonnullItemLikes(allRollableItems));

        // Each call adds one recipe. Its id comes from the translation key, so every key here must
        // differ or the ids collide.
        addRecipe(recipes, template, base, Items.LAPIS_BLOCK, "jei.randomattributes.random_reforge");
        addRecipe(recipes, template, base, Items.MAGMA_CREAM, "jei.randomattributes.combat_reforge");
        addRecipe(recipes, template, base, Items.GHAST_TEAR, "jei.randomattributes.defense_reforge");
        addRecipe(recipes, template, base, Items.PHANTOM_MEMBRANE, "jei.randomattributes.agility_reforge");
        addRecipe(recipes, template, base, Items.EMERALD, "jei.randomattributes.utility_reforge");
        addRecipe(recipes, template, base, Items.AMETHYST_SHARD, "jei.randomattributes.magic_reforge");
        addRecipe(recipes, template, base, Items.REDSTONE_BLOCK, "jei.randomattributes.mining_reforge");
        addRecipe(recipes, template, base, Items.PRISMARINE_SHARD, "jei.randomattributes.aquatic_reforge");
        addRecipe(recipes, template, base, Items.FERMENTED_SPIDER_EYE, "jei.randomattributes.cursed_sacrifice");
        addRecipe(recipes, template, base, Items.IRON_BLOCK, "jei.randomattributes.cleansed_item");
        addRecipe(recipes, template, base, Items.DRAGON_BREATH, "jei.randomattributes.awakened_item");
        addRecipe(recipes, template, base, Items.ECHO_SHARD, "jei.randomattributes.echo_forged");
        addRecipe(recipes, template, base, Items.NETHER_STAR, "jei.randomattributes.reroll_values");

        registry.addRecipes(Objects.requireNonNull(RecipeTypes.SMITHING), recipes);
    }

    private void addRecipe(List<RecipeHolder<SmithingRecipe>> list, Ingredient template, Ingredient base, Item addition,
            @Nonnull String nameKey) {
        // The shown output is always an enchanted book, not the base item; only its gold custom
        // name tells the reforge kinds apart.
        ItemStack result = stackOf(Items.ENCHANTED_BOOK);
        Component displayName = Component.translatable(Objects.requireNonNull(nameKey))
                .withStyle(ChatFormatting.GOLD);
        result.set(Objects.requireNonNull(DataComponents.CUSTOM_NAME), displayName);

        SmithingTransformRecipe recipe = new SmithingTransformRecipe(Objects.requireNonNull(template),
                Objects.requireNonNull(base),
                ingredientOf(addition),
                result);
        // Dots become underscores behind a jei_ prefix, e.g. jei.randomattributes.random_reforge
        // gives randomattributes:jei_jei_randomattributes_random_reforge.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("randomattributes",
                "jei_" + nameKey.replace(".", "_"));
        list.add(new RecipeHolder<>(Objects.requireNonNull(id), recipe));
    }

    @Nonnull
    private static ResourceLocation nonNullId(ResourceLocation id) {
        return Objects.requireNonNull(id);
    }

    @Nonnull
    private static ItemStack stackOf(Item item) {
        return new ItemStack(Objects.requireNonNull(item));
    }

    @Nonnull
    private static Ingredient ingredientOf(Item item) {
        return Ingredient.of(Objects.requireNonNull(item));
    }

    @Nonnull
    private static ItemLike[] toNonnullItemLikes(List<Item> items) {
        // Copied into an array because Ingredient.of takes varargs ItemLike. Each element is
        // null-checked, so a null entry fails here with an exception.
        ItemLike[] result = new ItemLike[items.size()];
        for (int i = 0; i < items.size(); i++) {
            result[i] = Objects.requireNonNull(items.get(i));
        }
        return result;
    }
}
