/*
 * Drives item leveling on the server. Kills, mined blocks, hits taken and fired arrows add a
 * per-category deed count and item XP to the gear that did them. XP crosses growing thresholds
 * into levels, and each level either grows the stored attributes or, where a slot is free, awakens
 * a new one. Tests change the XP per level, XP multiplier and level cap, and resetConfig puts all
 * three back after each test because ModConfig values are shared. roll() reseeds
 * RandomAttributes.RANDOM before a deed so that its next draw lies in a chosen range. Results are
 * read from the stack's NBT and stored modifiers, and from the overlay messages and sounds
 * recorded on the player and the level.
 */
package com.alritor.randomattribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alritor.oclelib.attribute.OcleStoredAttribute;
import com.alritor.oclelib.util.OcleItemData;
import com.alritor.randomattribute.config.ModConfig;
import com.alritor.randomattribute.reload.DeedCategory;
import com.alritor.randomattribute.util.RandomAttributeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LevelingTest {
    private final TestGame game = TestGame.start();
    private final ServerPlayer player = game.player;
    private final ServerLevel level = game.server.overworld();

    @AfterEach
    void resetConfig() {
        // Each value goes back to its default so one test's settings cannot leak into the next.
        ModConfig.XP_PER_LEVEL.set(ModConfig.XP_PER_LEVEL.getDefault());
        ModConfig.ITEM_XP_MULTIPLIER.set(ModConfig.ITEM_XP_MULTIPLIER.getDefault());
        ModConfig.MAX_ITEM_LEVEL.set(ModConfig.MAX_ITEM_LEVEL.getDefault());
    }

    @Test
    void deedsGiveItemXpToTheGearThatDidThem() {
        // rolled() with no attributes gives empty stored lists but the item's default slot count.
        ItemStack sword = rolled(Items.IRON_SWORD), pickaxe = rolled(Items.IRON_PICKAXE);
        ItemStack bow = rolled(Items.BOW), chestplate = rolled(Items.IRON_CHESTPLATE);
        player.getInventory().armor.set(EquipmentSlot.CHEST.getIndex(), chestplate);

        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        Monster zombie = new Monster(EntityType.ZOMBIE, level);
        zombie.setHealth(1);
        // Every deed is preceded by a reseed so that its draw lies in [0, 0.2).
        roll(0.0, 0.2);
        player.attack(zombie);
        // Expected XP at default config: 12 for the kill, 10 for the stone, 2 for the counted hit
        // and 6 for the arrow, each only on the stack that did the deed.
        assertDeed(sword, DeedCategory.COMBAT, 1, 12);

        player.setItemInHand(InteractionHand.MAIN_HAND, pickaxe);
        level.setBlock(BlockPos.ZERO, Blocks.STONE.defaultBlockState());
        roll(0.0, 0.2);
        player.gameMode.destroyBlock(BlockPos.ZERO);
        assertDeed(pickaxe, DeedCategory.MINING, 1, 10);

        // Only hits from living attackers count on the armor.
        roll(0.0, 0.2);
        // A source with no causing or direct entity has no living attacker, so it adds no deed and
        // no XP.
        player.hurt(new DamageSource(null, null), 1);
        roll(0.0, 0.2);
        player.hurt(new DamageSource(zombie, zombie), 1);
        assertDeed(chestplate, DeedCategory.DEFENSE, 1, 2);

        player.setItemInHand(InteractionHand.MAIN_HAND, bow);
        roll(0.0, 0.2);
        // Spawning an arrow owned by the player counts as a ranged deed for the held bow; no hit
        // is needed.
        level.addFreshEntity(arrow());
        assertDeed(bow, DeedCategory.RANGED, 1, 6);
    }

    @Test
    void xpCarriesOverSeveralLevelsUpToTheCapWhereTheItemAttunesOnce() {
        ModConfig.XP_PER_LEVEL.set(10);
        ModConfig.ITEM_XP_MULTIPLIER.set(5.0);
        ModConfig.MAX_ITEM_LEVEL.set(5);
        // One slot, already filled: each level grows the attribute by 6%.
        ItemStack sword = rolled(Items.WOODEN_SWORD, modifier(Attributes.ATTACK_DAMAGE, 0.05));
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);

        // 60 XP crosses the thresholds 10, 11, 12 and 14 and keeps 13 toward the next (15).
        kill();
        assertEquals(4, OcleItemData.getInt(sword, RandomAttributes.NBT_ITEM_LEVEL));
        assertEquals(13, OcleItemData.getInt(sword, RandomAttributes.NBT_ITEM_XP));
        // 0.0632 matches four 6% steps each kept to four decimals: 0.05, 0.053, 0.0562, 0.0596,
        // 0.0632.
        assertEquals(0.0632, amount(sword, 0), 1e-9);
        assertEquals(4, count("message.randomattributes.level_up"));

        // The next kill stops at the cap (level 5), keeps the rest and attunes: growth, then +12%.
        kill();
        assertEquals(5, OcleItemData.getInt(sword, RandomAttributes.NBT_ITEM_LEVEL));
        // 13 + 60 = 73; 15 of it reaches level 5, and the 58 left stays on the stack.
        assertEquals(58, OcleItemData.getInt(sword, RandomAttributes.NBT_ITEM_XP));
        // Growth takes 0.0632 to 0.067, then +12% gives 0.07504, kept as 0.075.
        assertEquals(0.075, amount(sword, 0), 1e-9);
        assertTrue(OcleItemData.getBoolean(sword, RandomAttributes.NBT_ATTUNED));
        // The glint override and the TOTEM_USE sound accompany the attunement.
        assertEquals(true, sword.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
        assertEquals(1, count("message.randomattributes.attuned"));
        assertTrue(level.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.TOTEM_USE));

        // At the cap no XP is gained.
        kill();
        assertEquals(58, OcleItemData.getInt(sword, RandomAttributes.NBT_ITEM_XP));

        // A raised cap lets it level again, but it attunes only once: growth without the bonus.
        ModConfig.MAX_ITEM_LEVEL.set(6);
        kill();
        assertEquals(6, OcleItemData.getInt(sword, RandomAttributes.NBT_ITEM_LEVEL));
        // 0.075 × 1.06 = 0.0795, with no second 12% bonus.
        assertEquals(0.0795, amount(sword, 0), 1e-9);
        assertEquals(1, count("message.randomattributes.attuned"));
    }

    @Test
    void aLevelShrinksPenaltiesAndRedeemsASmallOneIntoABonus() {
        ModConfig.XP_PER_LEVEL.set(10);
        ModConfig.ITEM_XP_MULTIPLIER.set(2.0);
        // Three slots, all filled, so the level grows instead of awakening.
        ItemStack sword = rolled(Items.DIAMOND_SWORD, modifier(Attributes.MOVEMENT_SPEED, -0.012),
                modifier(Attributes.ATTACK_SPEED, -0.05), modifier(Attributes.ATTACK_DAMAGE, 0.05));
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);

        kill();
        assertEquals(1, OcleItemData.getInt(sword, RandomAttributes.NBT_ITEM_LEVEL));
        // -0.012 would shrink under 0.01: it flips to +0.006, then grows with the level.
        assertEquals(0.0064, amount(sword, 0), 1e-9);
        // -0.05 ends at -0.039 and the 0.05 bonus at 0.053. The redeemed 0.006 grows 6% to
        // 0.00636, kept as 0.0064.
        assertEquals(-0.039, amount(sword, 1), 1e-9);
        assertEquals(0.053, amount(sword, 2), 1e-9);
        assertEquals(1, count("message.randomattributes.redeemed"));
        assertEquals(1, count("message.randomattributes.level_up"));
        assertTrue(level.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.BEACON_ACTIVATE));
    }

    @Test
    void awakeningFillsAFreeSlotFavouringTheDominantDeed() {
        ModConfig.XP_PER_LEVEL.set(10);
        ModConfig.ITEM_XP_MULTIPLIER.set(3.0);
        // Seeding fixes all 400 awakening draws, so the bounds below are checked against one fixed
        // run.
        RandomAttributes.RANDOM.setSeed(7);
        // Arrows make ranged the bow's dominant deed; a bow used mostly in melee favours combat.
        int[] ranged = awakenings(0);
        int[] combat = awakenings(100);
        // Pool weights: ranged 8+8, combat 2, others 3+3 (of 24); then ranged 2+2, combat 8 (of 18).
        assertTrue(ranged[0] > 110 && ranged[1] < 30, ranged[0] + " ranged, " + ranged[1] + " combat");
        assertTrue(combat[0] < 70 && combat[1] > 65, combat[0] + " ranged, " + combat[1] + " combat");
        // The loop stops at the first level, so each bow awakens once: 2 × 200 = 400 awaken
        // messages and no level-up message.
        assertEquals(400, count("message.randomattributes.awaken"));
        assertEquals(0, count("message.randomattributes.level_up"));
    }

    /** Awakens 200 bows with a luck roll in one of three slots: how many got a ranged or a combat attribute. */
    private int[] awakenings(int combatDeeds) {
        // counts[0] counts ranged awakenings and counts[1] combat ones; any other category counts
        // in neither.
        int[] counts = new int[2];
        for (int i = 0; i < 200; i++) {
            ItemStack bow = rolled(Items.BOW, modifier(Attributes.LUCK, 0.25));
            // Presets the combat deed count, 0 or 100, against which the arrows' ranged deeds
            // compete for dominance.
            OcleItemData.setInt(bow, DeedCategory.COMBAT.nbtKey(), combatDeeds);
            player.setItemInHand(InteractionHand.MAIN_HAND, bow);
            // Arrows are fired until the first level arrives. With the luck roll in one of three
            // slots, that level awakens a second attribute, as the size check confirms.
            while (OcleItemData.getInt(bow, RandomAttributes.NBT_ITEM_LEVEL) == 0)
                level.addFreshEntity(arrow());
            List<OcleStoredAttribute> stored = RandomAttributeUtil.getStoredModifiers(bow);
            assertEquals(2, stored.size());
            assertTrue(stored.get(1).amount() > 0);
            // classify maps the awakened attribute's id back to the deed category it belongs to.
            DeedCategory awakened = DeedCategory.classify(stored.get(1).attributeId());
            if (awakened == DeedCategory.RANGED)
                counts[0]++;
            else if (awakened == DeedCategory.COMBAT)
                counts[1]++;
        }
        return counts;
    }

    private void kill() {
        Monster zombie = new Monster(EntityType.ZOMBIE, level);
        zombie.setHealth(1);
        // Kills draw from [0, 0.5); the 60 XP traced in the cap test comes from this range at
        // multiplier 5.
        roll(0.0, 0.5);
        player.attack(zombie);
    }

    private AbstractArrow arrow() {
        AbstractArrow arrow = new AbstractArrow(EntityType.ARROW, level);
        // The player as owner is what ties the arrow's deed to the player's held bow.
        arrow.setOwner(player);
        return arrow;
    }

    private void assertDeed(ItemStack stack, DeedCategory deed, int count, int xp) {
        assertEquals(count, OcleItemData.getInt(stack, deed.nbtKey()), deed.key());
        assertEquals(xp, OcleItemData.getInt(stack, RandomAttributes.NBT_ITEM_XP), deed.key());
    }

    private long count(String key) {
        // Counts only overlay messages with the given translation key; the cast assumes every
        // overlay text is a MutableComponent.
        return player.messages.stream().filter(m -> m.overlay() && key.equals(((MutableComponent) m.text()).getKey())).count();
    }

    private static double amount(ItemStack stack, int index) {
        return RandomAttributeUtil.getStoredModifiers(stack).get(index).amount();
    }

    /** A stack as a roll leaves it: the given attributes, its slot count, the processed flag. */
    private static ItemStack rolled(Item item, OcleStoredAttribute... modifiers) {
        ItemStack stack = new ItemStack(item);
        RandomAttributeUtil.setStoredModifiers(stack, new ArrayList<>(List.of(modifiers)));
        // Stores the item's default slot count, which decides whether a level awakens or grows.
        OcleItemData.setInt(stack, RandomAttributes.NBT_MAX_SLOTS, RandomAttributes.getDefaultSlots(stack));
        OcleItemData.setBoolean(stack, RandomAttributes.NBT_PROCESSED, true);
        return stack;
    }

    private static OcleStoredAttribute modifier(Holder<Attribute> attribute, double amount) {
        return RandomAttributeUtil.createModifier(attribute, EquipmentSlotGroup.MAINHAND, amount, Operation.ADD_VALUE);
    }

    /** Seeds the shared generator so that its next draw falls in [lo, hi). */
    private static void roll(double lo, double hi) {
        // Tries a fresh java.util.Random for every seed stepped by 1_000_003 from 0, and keeps the
        // first seed whose first nextDouble lies in [lo, hi). The search ends only on a hit, so lo
        // must be below hi.
        for (long seed = 0; ; seed += 1_000_003) {
            double next = new Random(seed).nextDouble();
            if (next >= lo && next < hi) {
                RandomAttributes.RANDOM.setSeed(seed);
                return;
            }
        }
    }
}
