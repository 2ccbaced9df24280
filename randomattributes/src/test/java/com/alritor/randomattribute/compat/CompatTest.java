/*
 * Checks what the mod feeds to two recipe viewers: JEI's smithing entries for the reforge
 * template, and JER's loot categories for template structures and research note sources. Both
 * tests start the shared TestGame first because the entries are built from the mod's registries
 * and tags. The JEI test also binds a tag, which changes the bases of every entry built
 * afterwards.
 */
package com.alritor.randomattribute.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alritor.randomattribute.RandomAttributes;
import com.alritor.randomattribute.TestGame;
import com.alritor.randomattribute.guide.ResearchLootSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeresources.compatibility.api.JERAPI;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.library.JeiStarter;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import org.junit.jupiter.api.Test;

class CompatTest {
    /**
     * Starts JEI and unwraps each smithing entry from its RecipeHolder. It is called again after
     * the tag change so the entries reflect the current tags.
     */
    private static List<SmithingTransformRecipe> jeiSmithing() {
        return JeiStarter.start().get(RecipeTypes.SMITHING).stream()
                .map(holder -> (SmithingTransformRecipe) ((RecipeHolder<?>) holder).value()).toList();
    }

    @Test
    void jeiShowsTheThirteenCatalystEntries() {
        TestGame.start();
        // No rollable item tagged yet: the three diamond items stand in as the base.
        for (SmithingTransformRecipe recipe : jeiSmithing()) {
            assertTrue(recipe.base().test(new ItemStack(Items.DIAMOND_CHESTPLATE)));
            assertFalse(recipe.base().test(new ItemStack(Items.IRON_AXE)));
        }

        BuiltInRegistries.ITEM.bindTag(RandomAttributes.Tags.Items.ROLLABLE_AXES, List.of(Items.IRON_AXE));
        List<SmithingTransformRecipe> recipes = jeiSmithing();
        assertEquals(13, recipes.size());
        Set<Item> additions = new HashSet<>();
        for (SmithingTransformRecipe recipe : recipes) {
            assertTrue(recipe.template().test(new ItemStack(RandomAttributes.REFORGE_TEMPLATE.get())));
            assertTrue(recipe.base().test(new ItemStack(Items.IRON_AXE)));
            assertFalse(recipe.base().test(new ItemStack(Items.DIAMOND_CHESTPLATE)));
            // Only the first item of each addition is collected; thirteen entries must give
            // thirteen different catalysts.
            additions.add(recipe.addition().getItems()[0].getItem());
            MutableComponent name = (MutableComponent) recipe.result().get(DataComponents.CUSTOM_NAME);
            // Each result carries a custom name whose translation key must exist in the loaded
            // language.
            assertTrue(Language.getInstance().has(name.getKey()), name.getKey());
        }
        assertEquals(Set.of(Items.LAPIS_BLOCK, Items.MAGMA_CREAM, Items.GHAST_TEAR, Items.PHANTOM_MEMBRANE, Items.EMERALD,
                Items.AMETHYST_SHARD, Items.REDSTONE_BLOCK, Items.PRISMARINE_SHARD, Items.FERMENTED_SPIDER_EYE,
                Items.IRON_BLOCK, Items.DRAGON_BREATH, Items.ECHO_SHARD, Items.NETHER_STAR), additions);
    }

    @Test
    void jerShowsTheNoteCategoriesAndTheTemplateSources() {
        TestGame.start();
        JERAPI jer = JERAPI.getInstance();

        // Client setup registered the template's 18 structure sources.
        List<String> structures = jer.categories.keySet().stream()
                .filter(category -> category.startsWith("randomattributes:reforge_template/")).toList();
        // Each of the eighteen template categories needs a translated name. The ruined portal has
        // a table of its own, while the ancient city points at the shared common structure table.
        assertEquals(18, structures.size());
        for (String structure : structures)
            assertTrue(Language.getInstance().has(jer.categories.get(structure)), structure);
        assertEquals(List.of(ResourceLocation.parse("randomattributes:jer/ruined_portal")),
                jer.chests.get("randomattributes:reforge_template/ruined_portal"));
        assertEquals(List.of(ResourceLocation.parse("randomattributes:jer/structure_common")),
                jer.chests.get("randomattributes:reforge_template/ancient_city"));

        // JER's plugin load adds one named category per note source.
        JERAPI.loadPlugins();
        assertEquals("Ancient vaults", jer.categories.get("ancient_vaults"));
        for (ResearchLootSource source : ResearchLootSource.values()) {
            assertTrue(Language.getInstance().has(source.categoryNameKey()));
            // The category's name is the translated text of the source's key, and its chest is
            // randomattributes:jer/ followed by the category id.
            assertEquals(Language.getInstance().getOrDefault(source.categoryNameKey()), jer.categories.get(source.categoryId()));
            assertEquals(List.of(ResourceLocation.fromNamespaceAndPath("randomattributes", "jer/" + source.categoryId())),
                    jer.chests.get(source.categoryId()));
            // Its shipped table holds the entries and weights the source builds.
            assertEquals(List.of(source.createJerLootTable()), jer.getLoot(source.categoryId()));
        }
        // Every category, note or template source, shows the items of the table it names.
        for (String category : jer.categories.keySet())
            assertTrue(jer.getLoot(category).stream().flatMap(table -> table.pools().stream())
                    .anyMatch(pool -> !pool.entries().isEmpty()), category);
    }
}
