/*
 * Registers the mod's items on the NeoForge item registry: one smithing template used for
 * reforging, plus one research note for each GuideTopic constant. ITEMS collects every entry while
 * the class initialises. register must then be given the mod event bus so the entries are created.
 * The template item and its slot icon lists are built lazily inside its supplier. getResearchNote
 * returns holders from a map that is filled during the same static initialisation.
 */
package com.alritor.randomattribute.registry;

import com.alritor.randomattribute.guide.GuideTopic;
import com.alritor.randomattribute.guide.ResearchFragmentItem;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SmithingTemplateItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(
        Registries.ITEM,
        "randomattributes"
    );

    /**
     * The icon lists are built inside the supplier, so createBaseIcons and createAddIcons run when
     * the item is constructed, not when ModItems loads.
     */
    public static final DeferredHolder<Item, Item> REFORGE_TEMPLATE = ITEMS.register(
        "reforge_template",
        () -> new SmithingTemplateItem(

            // Applies To
            Component.translatable("item.randomattributes.reforge_template.applies_to")
                .withStyle(ChatFormatting.BLUE),

            // Ingredient To Add
            Component.translatable("item.randomattributes.reforge_template.ingredients")
                .withStyle(ChatFormatting.BLUE),

            // Title
            Component.translatable("item.randomattributes.reforge_template.title")
                .withStyle(ChatFormatting.GRAY),

            // Descriptions
            Component.translatable("item.randomattributes.reforge_template.base_slot_description"),
            Component.translatable("item.randomattributes.reforge_template.additions_slot_description"),

            // Slot Textures
            createBaseIcons(),
            createAddIcons()
        )
    );

    /** One research note per guide topic, registered under the topic's item path. */
    private static final Map<GuideTopic, DeferredHolder<Item, Item>> RESEARCH_NOTES = new EnumMap<>(GuideTopic.class);

    static {
        for (GuideTopic topic : GuideTopic.values()) {
            // Each supplier captures its own topic, so every ResearchFragmentItem is built for the
            // topic it is registered under.
            RESEARCH_NOTES.put(topic, ITEMS.register(topic.itemPath(), () -> new ResearchFragmentItem(topic, new Item.Properties())));
        }
    }

    private ModItems() {}

    /**
     * Every GuideTopic constant is put into the map during class initialisation, so any non-null
     * topic finds its holder.
     */
    public static DeferredHolder<Item, Item> getResearchNote(GuideTopic topic) {
        return RESEARCH_NOTES.get(topic);
    }

    /**
     * Calling this loads ModItems first, so all the static registrations above are already in
     * ITEMS before ITEMS is attached to the bus.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }

    /* ==========================
       ICON SLOTS
       ========================== */

    private static List<ResourceLocation> createBaseIcons() {
        // These paths carry no namespace, so tryParse places them in the default minecraft
        // namespace. Arrays.asList returns a fixed-size list.
        return Arrays.asList(
            location("item/empty_armor_slot_helmet"),
            location("item/empty_armor_slot_chestplate"),
            location("item/empty_armor_slot_leggings"),
            location("item/empty_armor_slot_boots"),
            location("item/empty_slot_sword"),
            location("item/empty_slot_pickaxe"),
            location("item/empty_slot_axe"),
            location("item/empty_slot_hoe"),
            location("item/empty_slot_shovel")
        );
    }

    private static List<ResourceLocation> createAddIcons() {
        return Arrays.asList(
            location("item/empty_slot_lapis_lazuli"),
            location("item/empty_slot_amethyst_shard"),
            location("item/empty_slot_emerald")
        );
    }

    /**
     * tryParse gives null for a malformed id, and requireNonNull turns that into an exception
     * while the template item is being built.
     */
    private static ResourceLocation location(String id) {
        return Objects.requireNonNull(ResourceLocation.tryParse(id));
    }
}
