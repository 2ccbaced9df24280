package com.alritor.randomattribute.registry;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holder for item registrations. The private constructor stops instantiation.
 */
public final class ModItems {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(
        ForgeRegistries.ITEMS,
        "randomattributes"
    );

    /**
     * Arguments in order are applies-to text, ingredient text, title, base-slot description,
     * addition-slot description, then the icon lists for the empty base and addition slots.
     */
    public static final RegistryObject<Item> REFORGE_TEMPLATE = ITEMS.register(
        "reforge_template",
        () -> new SmithingTemplateItem(

            // Applies To
            Component.m_237115_("item.randomattributes.reforge_template.applies_to")
                .m_130940_(ChatFormatting.BLUE),

            // Ingredient To Add
            Component.m_237115_("item.randomattributes.reforge_template.ingredients")
                .m_130940_(ChatFormatting.BLUE),

            // Title
            Component.m_237115_("item.randomattributes.reforge_template.title")
                .m_130940_(ChatFormatting.GRAY),

            // Descriptions
            Component.m_237115_("item.randomattributes.reforge_template.base_slot_description"),
            Component.m_237115_("item.randomattributes.reforge_template.additions_slot_description"),

            // Slot Textures
            createBaseIcons(),
            createAddIcons()
        )
    );

    private ModItems() {}

    /**
     * Pass the mod event bus. The template item is constructed only once this register is
     * attached.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }

    /* ==========================
       ICON SLOTS
       ========================== */

    private static List<ResourceLocation> createBaseIcons() {
        // Nine base-slot icons, cycled while the base slot is empty. Order sets the cycle order.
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
        // Three addition-slot icons, cycled the same way in the empty addition slot.
        return Arrays.asList(
            location("item/empty_slot_lapis_lazuli"),
            location("item/empty_slot_amethyst_shard"),
            location("item/empty_slot_emerald")
        );
    }

    private static ResourceLocation location(String id) {
        // A null result throws here, while the item is being constructed during registration,
        // instead of surfacing later when icons are drawn.
        return Objects.requireNonNull(ResourceLocation.m_135820_(id));
    }
}
