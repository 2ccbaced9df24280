/*
 * Checks, in one test, that starting the game through the mod loader brings up the mod's
 * registrations. These are a custom attribute, the reforge smithing template, research note items
 * tied to guide topics, a global loot modifier serializer, a server-bound reforge payload, both
 * key mappings, the common config file on disk and a config screen factory. It then checks that
 * the custom attributes sit on players but not on a zombie, and that the mod's subscribers react
 * to a plain player tick by rolling a held sword.
 */
package com.alritor.randomattribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alritor.oclelib.util.OcleItemData;
import com.alritor.randomattribute.client.ModKeybinds;
import com.alritor.randomattribute.guide.GuideTopic;
import com.alritor.randomattribute.guide.ResearchFragmentItem;
import com.alritor.randomattribute.registry.ModAttributes;
import com.alritor.randomattribute.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SmithingTemplateItem;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;

class LoadingTest {
    @Test
    void theLoaderStartsTheModWithItsRegistrationsAndSubscribers() throws Exception {
        // The game is started inside the test, so every check below sees a freshly loaded mod.
        TestGame game = TestGame.start();

        assertNotNull(BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.fromNamespaceAndPath("randomattributes", "life_steal")));
        assertInstanceOf(SmithingTemplateItem.class, RandomAttributes.REFORGE_TEMPLATE.get());
        assertInstanceOf(ResearchFragmentItem.class, BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("randomattributes", "elite_note")));
        // getResearchNote pairs each guide topic with its registered note item, whose topic() must
        // be the same topic.
        assertEquals(GuideTopic.ELITES, ((ResearchFragmentItem) ModItems.getResearchNote(GuideTopic.ELITES).get()).topic());
        assertNotNull(NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(ResourceLocation.fromNamespaceAndPath("randomattributes", "research_notes")));
        // Only the payload id's path is compared, not its namespace.
        assertTrue(PayloadRegistrar.TO_SERVER.keySet().stream().anyMatch(t -> t.id().getPath().equals("reforge_attribute")));
        assertTrue(Minecraft.getInstance().options.keyMappings.containsAll(java.util.List.of(ModKeybinds.EXPAND, ModKeybinds.OPEN_DETAILS)));
        // The config file is looked up under the directory given by the fml.configDir system
        // property.
        assertTrue(Files.exists(Path.of(System.getProperty("fml.configDir"), "ExampleDev/RandomAttributesAwakening/main.toml")));
        assertTrue(ModList.get().getModContainerById(RandomAttributes.MOD_NS).orElseThrow()
                .getCustomExtension(IConfigScreenFactory.class).isPresent());

        // Custom attributes are on players only.
        for (var attribute : ModAttributes.ALL)
            assertNotNull(game.player.getAttribute(attribute));
        // The zombie's attribute map lacks life steal, so getAttribute gives null.
        assertNull(new Monster(EntityType.ZOMBIE, game.server.overworld()).getAttribute(ModAttributes.LIFE_STEAL));

        // The subscribers answer on the game bus: a tick rolls the held sword.
        game.player.getInventory().items.set(0, new ItemStack(Items.IRON_SWORD));
        // The tick count is set before one tick(), after which the sword placed in slot 0, read
        // back as the main-hand item, must carry the processed flag.
        game.player.tickCount = 19;
        game.player.tick();
        assertTrue(OcleItemData.getBoolean(game.player.getMainHandItem(), RandomAttributes.NBT_PROCESSED));
    }
}
