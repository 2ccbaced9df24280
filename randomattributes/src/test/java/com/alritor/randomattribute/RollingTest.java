/*
 * Drives the mod's item rolling through a test game and checks each result through the stack's
 * stored modifiers and processed flag. Rolls are triggered three ways here: server ticks over a
 * player's inventory, posted crafting events, and direct calls to applyRandomAttributes. Each test
 * starts a TestGame, which gives it a fresh server and player. ModConfig values and
 * RandomAttributes.RANDOM are not renewed, so tests that change config set it back in finally
 * blocks, and tests that depend on the roll reseed. The tooltip tests read the client-side
 * tooltip, taking the mod's part from its first blank line on and toggling the expand key through
 * the keyboard handler.
 */
package com.alritor.randomattribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alritor.oclelib.attribute.OcleStoredAttribute;
import com.alritor.oclelib.util.OcleItemData;
import com.alritor.randomattribute.config.ModConfig;
import com.alritor.randomattribute.registry.ModAttributes;
import com.alritor.randomattribute.reload.DeedCategory;
import com.alritor.randomattribute.reload.EquipmentType;
import com.alritor.randomattribute.util.RandomAttributeUtil;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

class RollingTest {
    /**
     * A stack counts as rolled once its processed flag is set; an ineligible stack such as an
     * apple never gets the flag.
     */
    private static boolean rolled(ItemStack stack) {
        return OcleItemData.getBoolean(stack, RandomAttributes.NBT_PROCESSED);
    }

    /**
     * Used to compare a stack's modifiers before and after later passes, so equality shows a roll
     * was not redone.
     */
    private static List<OcleStoredAttribute> stored(ItemStack stack) {
        return RandomAttributeUtil.getStoredModifiers(stack);
    }

    /**
     * Runs the server loop count times. Rolling over inventories falls on the twentieth tick of a
     * fresh game, so 20 ticks reach exactly one roll pass.
     */
    private static void ticks(TestGame game, int count) {
        for (int i = 0; i < count; i++)
            game.server.tickServer();
    }

    /**
     * Sends a left-shift press or release to the client keyboard handler for the game window. The
     * tooltip lists attributes only while that key is down, so callers release it in a finally
     * block to keep it from reaching later tests.
     */
    private static void holdExpandKey(boolean down) {
        Minecraft mc = Minecraft.getInstance();
        mc.keyboardHandler.keyPress(mc.getWindow().getWindow(), InputConstants.KEY_LSHIFT, 0,
                down ? KeyboardHandler.PRESS : KeyboardHandler.RELEASE, 0);
    }

    /** The mod's lines of the stack's tooltip on the client: from the blank line it adds on. */
    private static List<Component> modLines(ItemStack stack) {
        // Built for the client player, so the result depends on the stack's own data and on
        // whether the expand key is held.
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, Minecraft.getInstance().player, TooltipFlag.NORMAL);
        // Index of the first line whose text is empty. A stack the mod adds nothing to has no
        // blank line, giving -1 and so an empty list, as for the bare iron sword below.
        int start = lines.stream().map(Component::getString).toList().indexOf("");
        return start < 0 ? List.of() : lines.subList(start, lines.size());
    }

    private static List<String> text(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void everyTwentiethServerTickRollsEligibleStacksInInventoryArmorAndOffhand() {
        TestGame game = TestGame.start();
        Inventory inventory = game.player.getInventory();
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        ItemStack apple = new ItemStack(Items.APPLE);
        ItemStack chestplate = new ItemStack(Items.IRON_CHESTPLATE);
        ItemStack shield = new ItemStack(Items.SHIELD);
        // Slots 20 and 21 lie outside the hotbar, so the roll pass covers stacks that are neither
        // held nor worn.
        inventory.items.set(20, sword);
        inventory.items.set(21, apple);
        inventory.armor.set(EquipmentSlot.CHEST.getIndex(), chestplate);
        inventory.offhand.set(0, shield);

        // Nineteen ticks stop one short of the roll, so nothing has rolled yet; the next single
        // tick is the one that rolls.
        ticks(game, 19);
        assertFalse(rolled(sword));
        ticks(game, 1);
        assertTrue(rolled(sword) && rolled(chestplate) && rolled(shield));
        // The apple is not eligible: it gets neither the flag nor any stored modifiers.
        assertFalse(rolled(apple));
        assertEquals(List.of(), stored(apple));

        // Fresh rolls: the item's slots stored, level 0, and one attribute (two from three slots on),
        // each allowed for its type and bound to the slots the item is used in.
        assertEquals(3, OcleItemData.getInt(sword, RandomAttributes.NBT_MAX_SLOTS));
        assertEquals(0, OcleItemData.getInt(sword, RandomAttributes.NBT_ITEM_LEVEL));
        assertEquals(2, stored(sword).size());
        assertEquals(1, stored(chestplate).size());
        assertEquals(2, stored(shield).size());
        // Each stack is paired with the group it acts from: main hand for the sword, chest for the
        // chestplate, off hand for the shield. Every entry is checked on its own, so map order
        // does not matter.
        Map<ItemStack, EquipmentSlotGroup> groups = Map.of(sword, EquipmentSlotGroup.MAINHAND,
                chestplate, EquipmentSlotGroup.CHEST, shield, EquipmentSlotGroup.OFFHAND);
        groups.forEach((stack, group) -> {
            EquipmentType type = RandomAttributes.classify(stack);
            for (OcleStoredAttribute attribute : stored(stack)) {
                assertEquals(group, attribute.slotGroup());
                // basePath gives the bare id path, such as max_health, which is what
                // EquipmentType.allows is asked about; the attribute's text is the failure
                // message.
                assertTrue(type.allows(RandomAttributeUtil.basePath(attribute.attributeId())), attribute.toString());
            }
        });

        // A rolled stack keeps its roll.
        List<OcleStoredAttribute> first = stored(sword);
        // Twenty more ticks run another pass; an equal list shows the processed flag kept the
        // sword from rolling again.
        ticks(game, 20);
        assertEquals(first, stored(sword));
    }

    @Test
    void withGrantOnAcquireOffOnlyCreativePlayersGetRollsAndClientsNever() {
        TestGame game = TestGame.start();
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        game.player.getInventory().items.set(0, sword);
        try {
            // With the option off, a survival player's sword stays unrolled through a full
            // twenty-tick pass.
            ModConfig.GRANT_ON_ACQUIRE.set(false);
            ticks(game, 20);
            assertFalse(rolled(sword));
            // instabuild is the creative-mode ability flag; with it set, the next pass rolls the
            // sword even with the option off.
            game.player.getAbilities().instabuild = true;
            ticks(game, 20);
            assertTrue(rolled(sword));
        } finally {
            // The config value outlives this test, and the first test relies on survival
            // inventories rolling, so it is put back even when an assertion fails.
            ModConfig.GRANT_ON_ACQUIRE.set(true);
        }

        var client = Minecraft.getInstance().player;
        ItemStack held = new ItemStack(Items.IRON_SWORD);
        client.getInventory().items.set(0, held);
        // tickCount is set to 19 before tick() so the client player reaches the same
        // twentieth-tick point at which the server rolls; the stack still stays unrolled.
        client.tickCount = 19;
        client.tick();
        assertFalse(rolled(held));
    }

    @Test
    void craftedResultsRollByConfigAndChance() {
        TestGame game = TestGame.start();
        // Posting returns the event, and getCrafting gives back the crafted stack it carried, now
        // checked for a roll.
        ItemStack pickaxe = NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(game.player, new ItemStack(Items.IRON_PICKAXE))).getCrafting();
        assertTrue(rolled(pickaxe));
        List<OcleStoredAttribute> first = stored(pickaxe);
        // Crafting an already rolled stack again leaves its modifiers as they were.
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(game.player, pickaxe));
        assertEquals(first, stored(pickaxe));
        // Food is not eligible, so a crafted steak is passed over.
        ItemStack beef = NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(game.player, new ItemStack(Items.COOKED_BEEF))).getCrafting();
        assertFalse(rolled(beef));

        try {
            // A chance of 0.0 never rolls. Setting 1.0 afterwards rules out chance for the next
            // case, which stays plain only because crafted rolls are disabled.
            ModConfig.CRAFTED_ROLL_CHANCE.set(0.0);
            ItemStack unlucky = NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(game.player, new ItemStack(Items.IRON_PICKAXE))).getCrafting();
            assertFalse(rolled(unlucky));
            ModConfig.CRAFTED_ROLL_CHANCE.set(1.0);
            ModConfig.ENABLE_CRAFTED_ROLLS.set(false);
            ItemStack off = NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(game.player, new ItemStack(Items.IRON_PICKAXE))).getCrafting();
            assertFalse(rolled(off));
        } finally {
            // Both values go back so the certain roll of the first crafted pickaxe holds in later
            // tests.
            ModConfig.CRAFTED_ROLL_CHANCE.set(1.0);
            ModConfig.ENABLE_CRAFTED_ROLLS.set(true);
        }
    }

    @Test
    void rolledAttributesActOnThePlayerOnlyInTheirSlots() {
        TestGame game = TestGame.start();
        ServerPlayer player = game.player;
        ItemStack chestplate = new ItemStack(Items.DIAMOND_CHESTPLATE);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        player.getInventory().armor.set(EquipmentSlot.CHEST.getIndex(), chestplate);
        player.getInventory().items.set(0, sword);
        // A fixed seed makes both rolls, and so the expected totals, the same on every run.
        RandomAttributes.RANDOM.setSeed(7);
        ticks(game, 20);

        // Worn and held: base plus ADD_VALUE, times (1 + each ADD_MULTIPLIED_TOTAL).
        Map<Holder<Attribute>, double[]> expected = new HashMap<>();
        // The sword sits in hotbar slot 0, the selected slot of a fresh inventory, so its
        // modifiers and the worn chestplate's should both act.
        for (OcleStoredAttribute s : concat(stored(chestplate), stored(sword))) {
            Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.getHolder(s.attributeId()).orElseThrow();
            // Per attribute, index 0 sums ADD_VALUE amounts and index 1 multiplies in (1 + amount)
            // for each other operation. For example, base 1.0 with 0.05 added and 0.06 multiplied
            // gives (1.0 + 0.05) * 1.06 = 1.113.
            double[] sumAndFactor = expected.computeIfAbsent(attribute, a -> new double[] {0, 1});
            if (s.operation() == Operation.ADD_VALUE)
                sumAndFactor[0] += s.amount();
            else
                sumAndFactor[1] *= 1 + s.amount();
        }
        expected.forEach((attribute, sumAndFactor) -> {
            double base = player.getAttribute(attribute).getBaseValue();
            // sanitizeValue applies the attribute's own range, so a total past a bound is clamped
            // as the real value is; 1e-9 absorbs floating-point rounding.
            assertEquals(attribute.value().sanitizeValue((base + sumAndFactor[0]) * sumAndFactor[1]),
                    player.getAttributeValue(attribute), 1e-9, attribute.value().getDescriptionId());
        });

        // Carried in the main inventory, neither acts.
        player.getInventory().items.set(0, ItemStack.EMPTY);
        // Slot 1 is not selected and slot 2 is not an armor slot, so no modifier should remain:
        // every value equals its base.
        player.getInventory().items.set(1, sword);
        player.getInventory().armor.set(EquipmentSlot.CHEST.getIndex(), ItemStack.EMPTY);
        player.getInventory().items.set(2, chestplate);
        expected.keySet().forEach(attribute ->
                assertEquals(player.getAttribute(attribute).getBaseValue(), player.getAttributeValue(attribute), 1e-9));
        // Chest-slot attributes do not act from the hand either.
        player.getInventory().items.set(0, chestplate);
        for (OcleStoredAttribute s : stored(chestplate)) {
            Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.getHolder(s.attributeId()).orElseThrow();
            assertEquals(player.getAttribute(attribute).getBaseValue(), player.getAttributeValue(attribute), 1e-9);
        }
    }

    /**
     * Joins two lists into a new modifiable list without changing either input.
     */
    private static List<OcleStoredAttribute> concat(List<OcleStoredAttribute> a, List<OcleStoredAttribute> b) {
        List<OcleStoredAttribute> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    @Test
    void flatDomainAttributesRollSmallDirectValuesKeepingTheirSign() {
        TestGame.start();
        // Attributes that roll flat ADD_VALUE amounts, each mapped to the only magnitudes it may
        // take; a roll of either sign must match one of them exactly.
        Map<String, Set<Double>> direct = Map.of("max_health", Set.of(1.0, 2.0), "armor", Set.of(1.0),
                "armor_toughness", Set.of(0.5, 1.0), "luck", Set.of(0.25),
                "block_interaction_range", Set.of(0.25), "entity_interaction_range", Set.of(0.25));
        // Attributes whose rolls multiply the total rather than add to it.
        Set<String> multiplied = Set.of("movement_speed", "attack_damage", "attack_speed", "block_break_speed");
        Set<String> seenPositive = new HashSet<>();
        Set<String> seenNegative = new HashSet<>();
        // Seeded so the thousand rounds of three items give the same rolls each run, and the sign
        // checks at the end cannot fail by chance.
        RandomAttributes.RANDOM.setSeed(11);
        for (int i = 0; i < 1000; i++) {
            for (Item item : List.of(Items.DIAMOND_CHESTPLATE, Items.DIAMOND_PICKAXE, Items.DIAMOND_SWORD)) {
                ItemStack stack = new ItemStack(item);
                // Called directly on a fresh stack, without ticks, so each round is one
                // independent roll.
                RandomAttributes.applyRandomAttributes(stack, RandomAttributes.RANDOM);
                for (OcleStoredAttribute s : stored(stack)) {
                    String path = RandomAttributeUtil.basePath(s.attributeId());
                    double size = Math.abs(s.amount());
                    (s.amount() > 0 ? seenPositive : seenNegative).add(path);
                    if (direct.containsKey(path)) {
                        assertEquals(Operation.ADD_VALUE, s.operation(), path);
                        assertTrue(direct.get(path).contains(size), path + " " + s.amount());
                    } else {
                        // A fraction in [0.03, 0.09) of four decimals: multiplying the total, or added
                        // where the default is 0 and for the mod's own attributes.
                        assertEquals(multiplied.contains(path) ? Operation.ADD_MULTIPLIED_TOTAL : Operation.ADD_VALUE, s.operation(), path);
                        // The last check keeps amounts to four decimals: 0.0523 comes back
                        // unchanged from round(523.0) / 10000.0, while 0.05234 comes back as
                        // 0.0523 and fails.
                        assertTrue(size >= 0.03 && size <= 0.09 && size == Math.round(size * 10000) / 10000.0, path + " " + s.amount());
                    }
                }
            }
        }
        // Over 3000 rolls, each flat attribute must appear with both signs, and each multiplied
        // attribute and life_steal at least once negative.
        assertTrue(seenPositive.containsAll(direct.keySet()) && seenNegative.containsAll(direct.keySet()),
                seenPositive + " / " + seenNegative);
        assertTrue(seenNegative.containsAll(multiplied) && seenNegative.contains("life_steal"), seenNegative.toString());
    }

    @Test
    void tooltipShowsLevelDeedAndPromptsOrTheExpandedAttributes() {
        TestGame game = TestGame.start();
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        game.player.getInventory().items.set(0, sword);
        ticks(game, 20);
        // Deed counts are written straight to the server stack: combat 1 and mining 3. Only the
        // mining line appears below.
        OcleItemData.setInt(sword, DeedCategory.COMBAT.nbtKey(), 1);
        OcleItemData.setInt(sword, DeedCategory.MINING.nbtKey(), 3);
        // Copies the server-side data to the client player, whose held stack the tooltip is built
        // from.
        Minecraft.getInstance().syncFromServer();
        ItemStack shown = Minecraft.getInstance().player.getMainHandItem();

        // The level line shows 0 XP over the amount required at level 0, taken from the mod rather
        // than hard-coded.
        String level = " ✦ Level 0 (0/" + RandomAttributes.getRequiredXp(shown, 0) + " XP)";
        // Collapsed, the tooltip shows the two prompts in place of the attribute list.
        assertEquals(List.of("", level, " ⛏ Mining deeds",
                "Hold Left Shift for attributes", "Press V for details"), text(modLines(shown)));

        holdExpandKey(true);
        try {
            List<String> expanded = text(modLines(shown));
            List<String> expected = new ArrayList<>(List.of("", level, " ⛏ Mining deeds", "Attributes:"));
            for (OcleStoredAttribute s : stored(shown)) {
                String name = Component.translatable(BuiltInRegistries.ATTRIBUTE.get(s.attributeId()).getDescriptionId()).getString();
                // The rolled value is cut from the actual line after the expected prefix and put
                // back. The final comparison therefore checks names, order and prefixes, taking
                // the rolled values as shown.
                String value = expanded.get(expected.size()).substring((" ◇ " + name + " ").length());
                expected.add(" ◇ " + name + " " + value);
            }
            // One dormant line: the sword has three slots and two attributes, as the first test
            // found for a fresh diamond sword.
            expected.add(" ◇ Dormant slot");
            expected.add("Press V for details");
            assertEquals(expected, expanded);
        } finally {
            holdExpandKey(false);
        }
    }

    @Test
    void tooltipValuesSlotsAndAttunement() {
        TestGame.start();
        ItemStack stack = new ItemStack(Items.IRON_SWORD);
        // The mod adds no blank line to a bare sword, so modLines gives nothing.
        assertEquals(List.of(), modLines(stack));

        // Four hand-made modifiers, one more than the three slots set below, with both signs and
        // both operations.
        RandomAttributeUtil.setStoredModifiers(stack, List.of(
                RandomAttributeUtil.createModifier(Attributes.ATTACK_DAMAGE, EquipmentSlotGroup.MAINHAND, 0.052, Operation.ADD_MULTIPLIED_TOTAL),
                RandomAttributeUtil.createModifier(Attributes.MAX_HEALTH, EquipmentSlotGroup.MAINHAND, -2, Operation.ADD_VALUE),
                RandomAttributeUtil.createModifier(ModAttributes.LIFE_STEAL, EquipmentSlotGroup.MAINHAND, -0.04, Operation.ADD_VALUE),
                RandomAttributeUtil.createModifier(Attributes.ENTITY_INTERACTION_RANGE, EquipmentSlotGroup.MAINHAND, 0.25, Operation.ADD_VALUE)));
        OcleItemData.setBoolean(stack, RandomAttributes.NBT_PROCESSED, true);
        OcleItemData.setInt(stack, RandomAttributes.NBT_MAX_SLOTS, 3);
        // Level 2 with 40 XP; the 597 below is the amount required at level 2.
        OcleItemData.setInt(stack, RandomAttributes.NBT_ITEM_XP, 40);
        OcleItemData.setInt(stack, RandomAttributes.NBT_ITEM_LEVEL, 2);

        holdExpandKey(true);
        try {
            // More attributes than slots: no dormant line.
            List<Component> lines = modLines(stack);
            // A multiplied-total value of 0.052 shows as +5%. The mod's life steal shows -0.04 as
            // -4% although it is ADD_VALUE. Flat vanilla values show as they are: -2 and +0.25.
            assertEquals(List.of("", " ✦ Level 2 (40/597 XP)", "Attributes:",
                    " ◇ Attack Damage +5%",
                    " ◇ Max Health -2",
                    " ◇ Life steal -4%",
                    " ◇ Entity Interaction Range +0.25",
                    "Press V for details"), text(lines));
            // The second sibling of each attribute line carries the value's color: blue for the
            // two positive amounts, red for the two negative ones.
            assertEquals(List.of(ChatFormatting.BLUE, ChatFormatting.RED, ChatFormatting.RED, ChatFormatting.BLUE),
                    lines.subList(3, 7).stream().map(line -> line.getSiblings().get(1).getColor()).toList());

            // The level cap or the attuned flag shows the attuned line; free slots show as dormant.
            RandomAttributeUtil.setStoredModifiers(stack, stored(stack).subList(3, 4));
            // With subList(3, 4) only the entity range modifier is left, so two of three slots are
            // free, hence two dormant lines.
            OcleItemData.setInt(stack, RandomAttributes.NBT_ITEM_LEVEL, 10);
            assertEquals(List.of("", " ✦ Attuned", "Attributes:", " ◇ Entity Interaction Range +0.25",
                    " ◇ Dormant slot", " ◇ Dormant slot", "Press V for details"), text(modLines(stack)));
            // With the level back to 0, the attuned flag alone still replaces the level line.
            OcleItemData.setInt(stack, RandomAttributes.NBT_ITEM_LEVEL, 0);
            OcleItemData.setBoolean(stack, RandomAttributes.NBT_ATTUNED, true);
            assertEquals(" ✦ Attuned", text(modLines(stack)).get(1));
        } finally {
            holdExpandKey(false);
        }
    }
}
