/*
 * Checks how RandomAttributes sorts item stacks into equipment types, decides eligibility, picks
 * default slot counts and computes required experience. Each test starts a test game, then
 * registers items under the "test" namespace or binds item tags and config lists to change the
 * outcome, and asserts the result through small helpers. Config values changed in a test are set
 * back in a finally block, so other tests start from empty lists or the usual value.
 */
package com.alritor.randomattribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alritor.oclelib.util.OcleItemData;
import com.alritor.randomattribute.config.ModConfig;
import com.alritor.randomattribute.reload.EquipmentType;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.ItemLike;
import org.junit.jupiter.api.Test;

class ClassifyTest {
    private static EquipmentType type(ItemLike item) {
        return RandomAttributes.classify(new ItemStack(item));
    }

    /**
     * Registering under the "test" namespace gives items that sit in no vanilla tag, so only their
     * class or name can decide their type.
     */
    private static Item register(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("test", path), item);
    }

    private static int slots(ItemLike item) {
        return RandomAttributes.getDefaultSlots(new ItemStack(item));
    }

    @Test
    void equipmentIsSortedByVanillaTagsThenByItsClass() {
        TestGame.start();
        assertEquals(EquipmentType.ARMOR, type(Items.IRON_HELMET));
        assertEquals(EquipmentType.SHIELD, type(Items.SHIELD));
        assertEquals(EquipmentType.WEAPON, type(Items.TRIDENT));
        assertEquals(EquipmentType.RANGED, type(Items.BOW));
        assertEquals(EquipmentType.RANGED, type(Items.CROSSBOW));
        assertEquals(EquipmentType.MULTITOOL, type(Items.IRON_AXE));
        assertEquals(EquipmentType.WEAPON, type(Items.IRON_SWORD));
        assertEquals(EquipmentType.WEAPON, type(Items.MACE));
        assertEquals(EquipmentType.TOOL, type(Items.IRON_SHOVEL));
        assertTrue(RandomAttributes.isEligibleItem(new ItemStack(Items.IRON_PICKAXE)));

        // Modded items in no vanilla tag fall back to their class; a spear-like name reads as a trident.
        assertEquals(EquipmentType.WEAPON, type(register("long_blade", new SwordItem(Tiers.IRON, new Item.Properties()))));
        assertEquals(EquipmentType.MULTITOOL, type(register("great_axe", new AxeItem(Tiers.IRON, new Item.Properties()))));
        assertEquals(EquipmentType.TOOL, type(register("drill", new DiggerItem(Tiers.IRON, new Item.Properties()))));
        assertEquals(EquipmentType.RANGED, type(register("sling", new BowItem(new Item.Properties().durability(100)))));
        // iron_spear is an AxeItem, yet its name makes it WEAPON rather than MULTITOOL, so the
        // name check wins over the axe class.
        assertEquals(EquipmentType.WEAPON, type(register("iron_spear", new AxeItem(Tiers.IRON, new Item.Properties()))));
        assertEquals(EquipmentType.ARMOR, type(register("plate", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE,
                new Item.Properties().durability(200)))));
        Item launcher = register("launcher", new Item(new Item.Properties().durability(100)));
        // A plain durable Item has no class to fall back on, so it is NONE until it is bound into
        // the ranged-weapons tag.
        assertEquals(EquipmentType.NONE, type(launcher));
        BuiltInRegistries.ITEM.bindTag(RandomAttributes.Tags.Items.C_RANGED_WEAPONS, List.of(launcher));
        assertEquals(EquipmentType.RANGED, type(launcher));
        // Without durability the class fallback does not apply.
        Item gadget = register("gadget", new Item(new Item.Properties()));
        BuiltInRegistries.ITEM.bindTag(RandomAttributes.Tags.Items.C_BOWS, List.of(gadget));
        // Even bound into the bows tag, an item without durability stays NONE and ineligible.
        assertEquals(EquipmentType.NONE, type(gadget));
        assertFalse(RandomAttributes.isEligibleItem(new ItemStack(gadget)));
    }

    @Test
    void forcedOrTaggedArmorBeatsAxeBeatsToolBeatsWeaponBeatsVanillaTags() {
        TestGame.start();
        var tags = BuiltInRegistries.ITEM;
        assertEquals(EquipmentType.NONE, type(Items.STICK));
        // Each later bind adds another tag while the earlier ones stay bound, so the assertions
        // show which tag wins.
        tags.bindTag(RandomAttributes.Tags.Items.ROLLABLE_WEAPONS, List.of(Items.STICK, Items.IRON_HOE));
        assertEquals(EquipmentType.WEAPON, type(Items.STICK));
        // The hoe, a vanilla tool, becomes WEAPON through the tag.
        assertEquals(EquipmentType.WEAPON, type(Items.IRON_HOE));
        tags.bindTag(RandomAttributes.Tags.Items.ROLLABLE_TOOLS, List.of(Items.STICK, Items.IRON_CHESTPLATE));
        assertEquals(EquipmentType.TOOL, type(Items.STICK));
        // The tools tag wins over the weapons tag for the stick, and over the vanilla armor type
        // for the chestplate.
        assertEquals(EquipmentType.TOOL, type(Items.IRON_CHESTPLATE));
        tags.bindTag(RandomAttributes.Tags.Items.ROLLABLE_AXES, List.of(Items.STICK));
        assertEquals(EquipmentType.MULTITOOL, type(Items.STICK));
        tags.bindTag(RandomAttributes.Tags.Items.ROLLABLE_ARMOR, List.of(Items.STICK));
        assertEquals(EquipmentType.ARMOR, type(Items.STICK));

        try {
            // Config lists take item ids as strings, and putting emerald in both weapons and tools
            // shows which list wins.
            ModConfig.EXTRA_WEAPONS.set(List.of("minecraft:emerald", "minecraft:diamond_sword"));
            assertEquals(EquipmentType.WEAPON, type(Items.EMERALD));
            ModConfig.EXTRA_TOOLS.set(List.of("minecraft:emerald", "minecraft:diamond_sword"));
            assertEquals(EquipmentType.TOOL, type(Items.EMERALD));
            // The diamond sword, listed only as a tool, is TOOL and overrides its vanilla sword
            // class.
            assertEquals(EquipmentType.TOOL, type(Items.DIAMOND_SWORD));
            ModConfig.EXTRA_AXES.set(List.of("minecraft:emerald"));
            assertEquals(EquipmentType.MULTITOOL, type(Items.EMERALD));
            ModConfig.EXTRA_ARMOR.set(List.of("minecraft:emerald"));
            assertEquals(EquipmentType.ARMOR, type(Items.EMERALD));
            assertTrue(RandomAttributes.isEligibleItem(new ItemStack(Items.EMERALD)));
        } finally {
            // Each list is emptied again so later classification is unaffected.
            ModConfig.EXTRA_WEAPONS.set(List.of());
            ModConfig.EXTRA_TOOLS.set(List.of());
            ModConfig.EXTRA_AXES.set(List.of());
            ModConfig.EXTRA_ARMOR.set(List.of());
        }
    }

    @Test
    void blacklistsFoodBlocksAndUtilityItemsAreNotEligible() {
        TestGame.start();
        assertFalse(RandomAttributes.isEligibleItem(ItemStack.EMPTY));
        // The blacklist tag makes an otherwise eligible sword ineligible.
        BuiltInRegistries.ITEM.bindTag(RandomAttributes.Tags.Items.BLACKLIST, List.of(Items.WOODEN_SWORD));
        assertFalse(RandomAttributes.isEligibleItem(new ItemStack(Items.WOODEN_SWORD)));
        try {
            ModConfig.ITEM_BLACKLIST.set(List.of("minecraft:netherite_sword"));
            assertFalse(RandomAttributes.isEligibleItem(new ItemStack(Items.NETHERITE_SWORD)));
            // Only the listed netherite sword is blocked, and the diamond sword is still eligible.
            assertTrue(RandomAttributes.isEligibleItem(new ItemStack(Items.DIAMOND_SWORD)));

            // Food, drinks and blocks stay out even when the config forces them in.
            ModConfig.EXTRA_WEAPONS.set(List.of("minecraft:apple", "minecraft:potion", "minecraft:stone", "minecraft:fishing_rod"));
            for (Item item : List.of(Items.APPLE, Items.POTION, Items.STONE))
                assertFalse(RandomAttributes.isEligibleItem(new ItemStack(item)), item.toString());
            // The fishing rod, forced in by the same list, does become WEAPON.
            assertEquals(EquipmentType.WEAPON, type(Items.FISHING_ROD));

            // Utility items stay out unless forced in as a tool or a weapon.
            for (Item item : List.of(Items.SHEARS, Items.BRUSH, Items.FLINT_AND_STEEL))
                assertEquals(EquipmentType.NONE, type(item), item.toString());
            ModConfig.EXTRA_TOOLS.set(List.of("minecraft:shears"));
            // Listed as an extra tool, shears are no longer NONE.
            assertEquals(EquipmentType.TOOL, type(Items.SHEARS));
        } finally {
            ModConfig.ITEM_BLACKLIST.set(List.of());
            ModConfig.EXTRA_WEAPONS.set(List.of());
            ModConfig.EXTRA_TOOLS.set(List.of());
        }
    }

    @Test
    void slotCountsFollowTierUsesArmorToughnessAndMaxDamage() {
        TestGame.start();
        // Pairs of tier uses and slots: below 130 gives 1, 130 to 599 gives 2, 600 to 1899 gives
        // 3, and 1900 and up gives 4.
        int[][] usesToSlots = {{129, 1}, {130, 2}, {599, 2}, {600, 3}, {1899, 3}, {1900, 4}};
        for (int[] pair : usesToSlots)
            assertEquals(pair[1], slots(new SwordItem(() -> pair[0], new Item.Properties())), "uses " + pair[0]);
        // Wood's 59 uses give 1 slot and diamond's 1561 give 3, in line with the table.
        assertEquals(1, slots(Items.WOODEN_SWORD));
        assertEquals(3, slots(Items.DIAMOND_PICKAXE));

        assertEquals(4, slots(Items.NETHERITE_CHESTPLATE));
        assertEquals(3, slots(Items.DIAMOND_CHESTPLATE));
        assertEquals(1, slots(Items.IRON_CHESTPLATE));
        // Two helmets that differ only in durability show the cut: 250 gives 1 slot and 251 gives
        // 2.
        assertEquals(1, slots(new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties().durability(250))));
        assertEquals(2, slots(new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties().durability(251))));

        for (Item item : List.of(Items.BOW, Items.CROSSBOW, Items.SHIELD, Items.TRIDENT, Items.MACE))
            assertEquals(3, slots(item), item.toString());
        assertEquals(2, slots(Items.SHEARS));
    }

    @Test
    void requiredXpGrowsWithSlotsAndLevel() {
        TestGame.start();
        try {
            // A base of 100 per level makes the expected values easy to trace.
            ModConfig.XP_PER_LEVEL.set(100);
            assertEquals(100, RandomAttributes.getRequiredXp(new ItemStack(Items.WOODEN_SWORD), 0));
            // The wooden sword (1 slot) gives 100 and the diamond sword (3 slots) 136 at level 0,
            // so slots raise the cost before any level.
            assertEquals(136, RandomAttributes.getRequiredXp(new ItemStack(Items.DIAMOND_SWORD), 0));
            assertEquals(170, RandomAttributes.getRequiredXp(new ItemStack(Items.DIAMOND_SWORD), 2));
            // Level 10 raises the 1-slot cost from 100 to 310, and level 2 raises the 3-slot cost
            // from 136 to 170.
            assertEquals(310, RandomAttributes.getRequiredXp(new ItemStack(Items.WOODEN_SWORD), 10));
            // A stored slot count wins over the item's default.
            ItemStack stack = new ItemStack(Items.WOODEN_SWORD);
            OcleItemData.setInt(stack, RandomAttributes.NBT_MAX_SLOTS, 5);
            // With 5 slots stored, the wooden sword costs 172, following 100 and 136 for 1 and 3
            // slots.
            assertEquals(172, RandomAttributes.getRequiredXp(stack, 0));
        } finally {
            // Resets the per-level cost to 350 for later tests.
            ModConfig.XP_PER_LEVEL.set(350);
        }
    }
}
