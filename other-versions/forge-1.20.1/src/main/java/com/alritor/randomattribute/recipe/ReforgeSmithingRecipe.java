/*
 * Smithing recipe that takes the reforge template and yields whatever
 * RandomAttributeUtil.processSmithingReforge builds from the base and catalyst. m_5818_ checks
 * index 0 for the template, then runs processSmithingReforge on indexes 1 and 2. It accepts only
 * when m_41619_ is false for that result. m_5874_ calls processSmithingReforge again on the same
 * indexes to make the output, so matching and crafting both rest on that one method.
 */
package com.alritor.randomattribute.recipe;

import com.alritor.randomattribute.util.RandomAttributeUtil;

import javax.annotation.Nonnull;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.level.Level;

public class ReforgeSmithingRecipe implements SmithingRecipe {

    private final ResourceLocation id;

    public ReforgeSmithingRecipe(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public boolean m_266166_(@Nonnull ItemStack pStack) {
        // This is an identity comparison against the registered item, so only that exact item
        // passes, whatever its tag.
        return pStack.m_41720_() == RandomAttributeUtil.REFORGE_TEMPLATE.get();
    }

    @Override
    public boolean m_266343_(@Nonnull ItemStack pStack) {
        return RandomAttributeUtil.isEligibleItem(pStack);
    }

    @Override
    public boolean m_266253_(@Nonnull ItemStack pStack) {
        return RandomAttributeUtil.isCatalyst(pStack);
    }

    @Override
    public boolean m_5818_(@Nonnull Container pContainer, @Nonnull Level pLevel) {
        // Index 0 holds the template, 1 the base and 2 the catalyst. m_266343_ and m_266253_ are
        // not called here, so base and catalyst acceptance comes only from processSmithingReforge.
        return this.m_266166_(pContainer.m_8020_(0)) && !RandomAttributeUtil.processSmithingReforge(
    pContainer.m_8020_(1),
    pContainer.m_8020_(2)
).m_41619_();
    }

    // Builds the reforged result from the base item and catalyst
    @Nonnull
    @Override
    public ItemStack m_5874_(@Nonnull Container pContainer, @Nonnull RegistryAccess pRegistryAccess) {

    ItemStack base = pContainer.m_8020_(1);
    ItemStack catalyst = pContainer.m_8020_(2);

    return RandomAttributeUtil.processSmithingReforge(base, catalyst);
}

   @Nonnull
    @Override
    public ItemStack m_8043_(@Nonnull RegistryAccess pRegistryAccess) {
        // Builds a new stack on each call.
        return new ItemStack(RandomAttributeUtil.REFORGE_TEMPLATE.get());
    }

    @Override
    public boolean m_5598_() {
        return true;
    }

    @Nonnull
    @Override
    public NonNullList<Ingredient> m_7527_() {
        // Only the template is listed; base and catalyst have no entries.
        NonNullList<Ingredient> list = NonNullList.m_122779_();
        list.add(Ingredient.m_43929_(RandomAttributeUtil.REFORGE_TEMPLATE.get()));
        return list;
    }

    @Nonnull
    @Override
    public ResourceLocation m_6423_() {
        return this.id;
    }

    @Nonnull
    @Override
    public RecipeSerializer<?> m_7707_() {
    return RandomAttributeUtil.REFORGE_SERIALIZER.get();
}

    @Nonnull
    @Override
    public RecipeType<?> m_6671_() {
        return RecipeType.f_44113_;
    }
}
