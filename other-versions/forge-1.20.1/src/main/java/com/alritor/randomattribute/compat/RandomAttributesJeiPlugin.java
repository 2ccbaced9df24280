/*
 * Gives JEI extra information for the reforge items: an info panel for the template and one for
 * each reforge material, plus thirteen example smithing recipes built by createRecipe. Each
 * example pairs the template, a group of gear items and one material, and its result is a display
 * stack carrying the mod's processed flag, an XP cost and one lore line. The suffix of each
 * material's info key matches a recipe id, tying each panel to its recipe.
 */
package com.alritor.randomattribute.compat;

import com.alritor.randomattribute.RandomAttributes;
import com.alritor.randomattribute.util.RandomAttributeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;

/**
 * Information-only JEI plugin.
 *
 * Adds item information panels and example SMITHING recipe instances so the reforge materials
 * and result examples show up in JEI's Smithing category.
 *
 * These recipe instances are only registered with JEI, not for crafting in the world.
 */
@JeiPlugin
public class RandomAttributesJeiPlugin implements IModPlugin {

    @Override
    public ResourceLocation getPluginUid() {
        // Built as "randomattributes:jei_plugin" through location, which throws instead of
        // returning a null id.
        return location(RandomAttributes.MODID + ":jei_plugin");
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // The template panel calls RandomAttributeUtil.REFORGE_TEMPLATE.get(), so this method
        // relies on that registry entry being present by the time JEI calls registerRecipes.
        registration.addIngredientInfo(
                new ItemStack(RandomAttributeUtil.REFORGE_TEMPLATE.get()),
                VanillaTypes.ITEM_STACK,
                Component.m_237115_("item.randomattributes.reforge_template.desc")
        );
        // Each of the thirteen material panels shows the same item that serves as the addition of
        // the recipe with the matching id below.
        registration.addIngredientInfo(new ItemStack(Items.f_41854_), VanillaTypes.ITEM_STACK, Component.m_237115_("jei.randomattributes.info.lapis"));
        registration.addIngredientInfo(new ItemStack(Items.f_42542_), VanillaTypes.ITEM_STACK, Component.m_237115_("jei.randomattributes.info.magma"));
        registration.addIngredientInfo(new ItemStack(Items.f_42586_), VanillaTypes.ITEM_STACK, Component.m_237115_("jei.randomattributes.info.ghast"));
        registration.addIngredientInfo(new ItemStack(Items.f_42714_), VanillaTypes.ITEM_STACK, Component.m_237115_("jei.randomattributes.info.phantom"));
        registration.addIngredientInfo(new ItemStack(Items.f_42616_), VanillaTypes.ITEM_STACK, Component.m_237115_("jei.randomattributes.info.emerald"));
        registration.addIngredientInfo(new ItemStack(Items.f_151049_), VanillaTypes.ITEM_STACK, Component.m_237115_("jei.randomattributes.info.amethyst"));
        registration.addIngredientInfo(new ItemStack(Items.f_42153_), VanillaTypes.ITEM_STACK, Component.m_237115_("jei.randomattributes.info.redstone"));
        registration.addIngredientInfo(new ItemStack(Items.f_42695_), VanillaTypes.ITEM_STACK, Component.m_237115_("jei.randomattributes.info.prismarine"));
        registration.addIngredientInfo(new ItemStack(Items.f_42592_), VanillaTypes.ITEM_STACK, Component.m_237115_("jei.randomattributes.info.spider_eye"));
        registration.addIngredientInfo(new ItemStack(Items.f_41913_), VanillaTypes.ITEM_STACK, Component.m_237115_("jei.randomattributes.info.iron_block"));
        registration.addIngredientInfo(new ItemStack(Items.f_42735_), VanillaTypes.ITEM_STACK, Component.m_237115_("jei.randomattributes.info.dragon_breath"));
        registration.addIngredientInfo(new ItemStack(Items.f_220224_), VanillaTypes.ITEM_STACK, Component.m_237115_("jei.randomattributes.info.echo_shard"));
        registration.addIngredientInfo(new ItemStack(Items.f_42686_), VanillaTypes.ITEM_STACK, Component.m_237115_("jei.randomattributes.info.nether_star"));

        List<SmithingRecipe> recipes = new ArrayList<>();
        // One template ingredient is shared by every example, since all thirteen take the same
        // reforge template in the template slot.
        Ingredient template = Ingredient.m_43929_(RandomAttributeUtil.REFORGE_TEMPLATE.get());

        // These groups decide which base items JEI cycles through for each example; an item can
        // sit in several groups, and allGear has eight entries while the other four have three
        // each.
        Ingredient allGear = Ingredient.m_43929_(Items.f_42388_, Items.f_42469_, Items.f_42432_, Items.f_42411_, Items.f_42717_, Items.f_42713_, Items.f_42740_, Items.f_42391_);
        Ingredient combatGear = Ingredient.m_43929_(Items.f_42388_, Items.f_42713_, Items.f_42396_);
        Ingredient armorGear = Ingredient.m_43929_(Items.f_42469_, Items.f_42472_, Items.f_42483_);
        Ingredient magicGear = Ingredient.m_43929_(Items.f_42411_, Items.f_42717_, Items.f_42713_);
        Ingredient tools = Ingredient.m_43929_(Items.f_42432_, Items.f_42384_, Items.f_42392_);

        // The output item is a fixed display choice per recipe, independent of the base slot, so
        // JEI shows one sample result whichever base it cycles to.
        recipes.add(createRecipe("lapis", template, allGear, Items.f_41854_, Items.f_42388_, "jei.randomattributes.random_reforge", "jei.randomattributes.desc.random"));
        recipes.add(createRecipe("magma", template, combatGear, Items.f_42542_, Items.f_42393_, "jei.randomattributes.combat_reforge", "jei.randomattributes.desc.combat"));
        recipes.add(createRecipe("ghast", template, armorGear, Items.f_42586_, Items.f_42473_, "jei.randomattributes.defense_reforge", "jei.randomattributes.desc.defense"));
        recipes.add(createRecipe("phantom", template, armorGear, Items.f_42714_, Items.f_42463_, "jei.randomattributes.agility_reforge", "jei.randomattributes.desc.agility"));
        recipes.add(createRecipe("emerald", template, allGear, Items.f_42616_, Items.f_42476_, "jei.randomattributes.utility_reforge", "jei.randomattributes.desc.utility"));
        recipes.add(createRecipe("amethyst", template, magicGear, Items.f_151049_, Items.f_42411_, "jei.randomattributes.magic_reforge", "jei.randomattributes.desc.magic"));
        recipes.add(createRecipe("redstone", template, tools, Items.f_42153_, Items.f_42385_, "jei.randomattributes.mining_reforge", "jei.randomattributes.desc.mining"));
        recipes.add(createRecipe("prismarine", template, armorGear, Items.f_42695_, Items.f_42354_, "jei.randomattributes.aquatic_reforge", "jei.randomattributes.desc.aquatic"));
        // spider_eye is the only example that passes isCursed as true, which gives its result the
        // cursed flag and the higher XP cost.
        recipes.add(createRecipe("spider_eye", template, allGear, Items.f_42592_, Items.f_42388_, "jei.randomattributes.cursed_sacrifice", "jei.randomattributes.desc.cursed", true));
        recipes.add(createRecipe("iron_block", template, allGear, Items.f_41913_, Items.f_42388_, "jei.randomattributes.cleansed_item", "jei.randomattributes.desc.cleansed"));
        recipes.add(createRecipe("dragon_breath", template, allGear, Items.f_42735_, Items.f_42390_, "jei.randomattributes.awakened_item", "jei.randomattributes.desc.awakened"));
        recipes.add(createRecipe("echo_shard", template, allGear, Items.f_220224_, Items.f_42388_, "jei.randomattributes.echo_forged", "jei.randomattributes.desc.echo"));
        recipes.add(createRecipe("nether_star", template, allGear, Items.f_42686_, Items.f_42393_, "jei.randomattributes.reroll_values", "jei.randomattributes.desc.nether_star"));

        registration.addRecipes(RecipeTypes.SMITHING, recipes);
    }

    /**
     * Overload for the ordinary examples; it delegates with isCursed false, so the result keeps
     * the base XP cost of 5.
     */
    private SmithingRecipe createRecipe(String id, Ingredient template, Ingredient base, Item addition, Item outputItem,
                                        String nameKey, String descKey) {
        return createRecipe(id, template, base, addition, outputItem, nameKey, descKey, false);
    }

    private SmithingRecipe createRecipe(String id, Ingredient template, Ingredient base, Item addition, Item outputItem,
                                        String nameKey, String descKey, boolean isCursed) {
        ItemStack result = new ItemStack(outputItem);
        // The custom name is the translated nameKey in gold, so JEI's result slot shows the
        // reforge's name rather than the plain item name.
        result.m_41714_(Component.m_237115_(nameKey).m_130940_(ChatFormatting.GOLD));

        CompoundTag tag = result.m_41784_();
        // Every example result gets the processed flag, the same flag the guide tooltip reads
        // through OcleItemData before treating a stack as attributed.
        tag.m_128379_(RandomAttributeUtil.NBT_PROCESSED, true);
        tag.m_128405_("RandomAttributes_XP_Cost", 5);
        // For cursed examples the cost key is written a second time, so 30 replaces 5; a normal
        // example keeps 5.
        if (isCursed) {
            tag.m_128379_(RandomAttributeUtil.NBT_CURSED, true);
            tag.m_128405_("RandomAttributes_XP_Cost", 30);
        }

        ListTag lore = new ListTag();
        // The description becomes one lore line: the gray translated component goes through
        // Component.Serializer into a StringTag, and the single-entry list is placed under "Lore"
        // in a new "display" compound.
        lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237115_(descKey).m_130940_(ChatFormatting.GRAY))));

        CompoundTag display = new CompoundTag();
        display.m_128365_("Lore", lore);
        tag.m_128365_("display", display);

        // The recipe id is randomattributes:jei_ plus the short id, for example
        // randomattributes:jei_lapis, and the addition slot accepts only the one material item.
        return new SmithingTransformRecipe(
                location(RandomAttributes.MODID + ":jei_" + id),
                template,
                base,
                Ingredient.m_43929_(addition),
                result
        );

    }

    /**
     * requireNonNull turns a null from ResourceLocation.m_135820_ into an immediate
     * NullPointerException, so a bad id fails during JEI registration rather than later.
     */
    private static ResourceLocation location(String id) {
        return Objects.requireNonNull(ResourceLocation.m_135820_(id));
    }
}
