/*
 * Checks the in-game effect of each rolled attribute. It wears a chestplate that stores the
 * modifiers, drives a real action on a started test game (killing, attacking, breaking a block,
 * healing, firing an arrow, using an item) and asserts the resulting numbers. Chance-based effects
 * are forced with roll, which reseeds the shared RandomAttributes.RANDOM so the next draws land
 * inside or outside the chance. Each wear call replaces the chestplate, so only the modifiers from
 * the latest call apply. Most tests cover a bonus, a penalty and an amount far past the cap.
 */
package com.alritor.randomattribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alritor.oclelib.attribute.OcleStoredAttribute;
import com.alritor.oclelib.util.OcleItemData;
import com.alritor.randomattribute.config.ModConfig;
import com.alritor.randomattribute.registry.ModAttributes;
import com.alritor.randomattribute.util.RandomAttributeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import org.junit.jupiter.api.Test;

class AttributeEffectsTest {
    /**
     * JUnit builds a new instance for each test method, so each test starts its own game, player
     * and level.
     */
    private final TestGame game = TestGame.start();
    private final ServerPlayer player = game.player;
    private final ServerLevel level = game.server.overworld();

    @Test
    void adrenalineOnTheArmorSpeedsThePlayerAfterAKill() {
        wear(modifier(ModAttributes.ADRENALINE, 0.2));
        kill(new Monster(EntityType.ZOMBIE, level));
        assertEquals(120, player.getEffect(MobEffects.MOVEMENT_SPEED).getDuration());
        assertEquals(60, player.getEffect(MobEffects.REGENERATION).getDuration());
    }

    @Test
    void adrenalineRegeneratesOnlyAbove015AndCapsAt030() {
        // A penalty adds no speed effect on a kill.
        wear(modifier(ModAttributes.ADRENALINE, -0.2));
        kill(new Monster(EntityType.ZOMBIE, level));
        assertNull(player.getEffect(MobEffects.MOVEMENT_SPEED));
        wear(modifier(ModAttributes.ADRENALINE, 0.1));
        kill(new Monster(EntityType.ZOMBIE, level));
        // 0.1 gives 80 ticks, against 120 for 0.2 in the test above and 160 at the cap, so each
        // 0.1 adds 40 ticks of speed here.
        assertEquals(80, player.getEffect(MobEffects.MOVEMENT_SPEED).getDuration());
        // A total grown past 1 is still a fraction, held at the cap.
        wear(modifier(ModAttributes.ADRENALINE, 1.04));
        kill(new Monster(EntityType.ZOMBIE, level));
        assertEquals(160, player.getEffect(MobEffects.MOVEMENT_SPEED).getDuration());
        assertEquals(80, player.getEffect(MobEffects.REGENERATION).getDuration());
    }

    @Test
    void durabilityRetentionRepairsOrWearsTheHeldItemUpToHalfTheTime() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.setDamageValue(10);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        Monster zombie = new Monster(EntityType.ZOMBIE, level);
        wear(modifier(ModAttributes.DURABILITY_RETENTION, 0.3));
        // One draw below 0.3 triggers the retention chance, and the sword goes from damage 10 to
        // 9, one point repaired.
        roll(0.0, 0.3, 1);
        player.attack(zombie);
        assertEquals(9, sword.getDamageValue());
        wear(modifier(ModAttributes.DURABILITY_RETENTION, -0.3));
        roll(0.0, 0.3, 1);
        player.attack(zombie);
        // With a penalty the same winning draw wears the sword by one, from 9 back to 10.
        assertEquals(10, sword.getDamageValue());
        wear(modifier(ModAttributes.DURABILITY_RETENTION, 100));
        // 100 is held at half, so a draw between 0.5 and 0.6 misses and the damage stays at 10.
        roll(0.5, 0.6, 1);
        player.attack(zombie);
        assertEquals(10, sword.getDamageValue());
    }

    @Test
    void luckMultipliesOreLogAndStackableMobDrops() {
        // Luck 20 is 3.0: three more copies.
        wear(modifier(Attributes.LUCK, 20));
        assertEquals(List.of("4 raw_iron"), breakBlock(Blocks.IRON_ORE));
        assertEquals(List.of("4 oak_log"), breakBlock(Blocks.OAK_LOG));
        // Stone's cobblestone is not multiplied, and neither is the unstackable iron sword, while
        // beef goes from 1 to 4.
        assertEquals(List.of("1 cobblestone"), breakBlock(Blocks.STONE));
        assertEquals(List.of("4 beef", "1 iron_sword"), killForDrops());
        // Under 1 luck is a chance of one more copy; negative luck does nothing.
        wear(modifier(Attributes.LUCK, 0.5));
        roll(0.0, 0.5, 1);
        // A draw below 0.5 wins the one extra copy, giving 2.
        assertEquals(List.of("2 raw_iron"), breakBlock(Blocks.IRON_ORE));
        wear(modifier(Attributes.LUCK, -20));
        assertEquals(List.of("1 raw_iron"), breakBlock(Blocks.IRON_ORE));
    }

    @Test
    void autoSmeltSmeltsMultipliedOreAndMobDropsWithAChanceCappedAt035() {
        // Luck 20 is worn together with the chance, so smelting applies to the already multiplied
        // stack of 4.
        wear(modifier(ModAttributes.AUTO_SMELT_CHANCE, 0.3), modifier(Attributes.LUCK, 20));
        int xp = level.droppedExperience;
        roll(0.0, 0.3, 1);
        assertEquals(List.of("4 iron_ingot"), breakBlock(Blocks.IRON_ORE));
        // The four smelted ingots add 4 to the level's dropped experience.
        assertEquals(xp + 4, level.droppedExperience);
        roll(0.0, 0.3, 1);
        // Stone's drop is not smelted even on a winning draw.
        assertEquals(List.of("1 cobblestone"), breakBlock(Blocks.STONE));
        roll(0.0, 0.3, 1);
        assertEquals(List.of("4 cooked_beef", "1 iron_sword"), killForDrops());
        wear(modifier(ModAttributes.AUTO_SMELT_CHANCE, 100));
        // The chance is held at 0.35, so a draw between 0.35 and 0.4 misses, and the new
        // chestplate also drops the luck, leaving 1 raw iron.
        roll(0.35, 0.4, 1);
        assertEquals(List.of("1 raw_iron"), breakBlock(Blocks.IRON_ORE));
    }

    @Test
    void experienceBoostRaisesBlockAndMobExperienceWithTheConfiguredOreBonus() {
        // Setting min and max both to 2 makes the random ore bonus a fixed 2, so the totals are
        // exact.
        ModConfig.ORE_BONUS_XP_MIN.set(2);
        ModConfig.ORE_BONUS_XP_MAX.set(2);
        try {
            wear(modifier(ModAttributes.EXPERIENCE_BOOST, 0.5));
            // Diamond ore drops 5: 7.5 rounds to 8, and the ore adds 2.
            assertEquals(10, experienceOf(() -> breakBlock(Blocks.DIAMOND_ORE)));
            // An ore dropping itself (silk touch) gets no ore bonus.
            Consumer<BlockDropsEvent> silkTouch = e -> e.getDrops().getFirst().setItem(new ItemStack(Items.DIAMOND_ORE));
            // The listener turns the first drop into diamond ore, as silk touch would, and
            // unregistering it in finally keeps later breaks normal.
            NeoForge.EVENT_BUS.addListener(silkTouch);
            try {
                assertEquals(8, experienceOf(() -> breakBlock(Blocks.DIAMOND_ORE)));
            } finally {
                NeoForge.EVENT_BUS.unregister(silkTouch);
            }
            // The zombie's reward of 10 × 1.5 gives 15.
            assertEquals(15, experienceOf(this::killForDrops));
            // A penalty lowers only mob experience, at most by 90%; the boost is capped at 100%.
            wear(modifier(ModAttributes.EXPERIENCE_BOOST, -0.5));
            // The block gives its plain 5 with no ore bonus of 2, while the mob's 10 halves to 5.
            assertEquals(5, experienceOf(() -> breakBlock(Blocks.DIAMOND_ORE)));
            assertEquals(5, experienceOf(this::killForDrops));
            wear(modifier(ModAttributes.EXPERIENCE_BOOST, -100));
            // -100 is held at -0.9, so 10 drops to 1.
            assertEquals(1, experienceOf(this::killForDrops));
            wear(modifier(ModAttributes.EXPERIENCE_BOOST, 500));
            // 500 is held at 1.0, so 10 doubles to 20.
            assertEquals(20, experienceOf(this::killForDrops));
        } finally {
            // Restoring the defaults keeps the fixed ore bonus from leaking into other tests.
            ModConfig.ORE_BONUS_XP_MIN.set(ModConfig.ORE_BONUS_XP_MIN.getDefault());
            ModConfig.ORE_BONUS_XP_MAX.set(ModConfig.ORE_BONUS_XP_MAX.getDefault());
        }
    }

    @Test
    void bulwarkShrinksOrGrowsIncomingDamageByAtMost35Percent() {
        Monster zombie = new Monster(EntityType.ZOMBIE, level);
        // Each pair is an amount and the expected damage from a hit of 10: ±0.2 gives 8 or 12, and
        // ±100 is held at ±0.35, giving 6.5 or 13.5.
        double[][] cases = {{0.2, 8}, {-0.2, 12}, {100, 6.5}, {-100, 13.5}};
        for (double[] c : cases) {
            wear(modifier(ModAttributes.BULWARK, c[0]));
            // Health is reset to 20 each round, so the health lost equals that one hit.
            player.setHealth(20);
            player.hurt(new DamageSource(zombie, zombie), 10);
            assertEquals(c[1], 20 - player.getHealth(), 1e-5, "bulwark " + c[0]);
        }
    }

    @Test
    void critArmorPenetrationAndLifeStealShapeMeleeBlowsInThatOrder() {
        wear(modifier(ModAttributes.CRITICAL_STRIKE_CHANCE, 0.3), modifier(ModAttributes.ARMOR_PENETRATION, 0.4),
                modifier(ModAttributes.LIFE_STEAL, 0.3));
        player.setHealth(10);
        // 2 × 1.5 = 3, plus half the armor of 10 is 8; a quarter of it heals.
        assertEquals(8, blow(0.0, 0.3), 1e-5);
        assertEquals(12, player.getHealth(), 1e-5);
        // The critical hit is detected through the crit sound recorded by the test level.
        assertTrue(level.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.PLAYER_ATTACK_CRIT));
        // Damage not dealt by the player's own hand is left alone.
        Monster target = new Monster(EntityType.ZOMBIE, level);
        AbstractArrow arrow = new AbstractArrow(EntityType.ARROW, level);
        // Three winning draws are set so the melee effects would fire, yet the arrow's hit of 2
        // still leaves 18.
        roll(0.0, 0.3, 3);
        target.hurt(new DamageSource(arrow, player), 2);
        assertEquals(18, target.getHealth(), 1e-5);
        // Penalties: a weak blow; negative penetration and life steal do nothing.
        wear(modifier(ModAttributes.CRITICAL_STRIKE_CHANCE, -0.3), modifier(ModAttributes.ARMOR_PENETRATION, -0.4),
                modifier(ModAttributes.LIFE_STEAL, -0.3));
        // The penalised blow deals 1.2 of the base 2, and health stays at 12 with no heal.
        assertEquals(1.2, blow(0.0, 0.3), 1e-5);
        assertEquals(12, player.getHealth(), 1e-5);
        // Capped at 0.30, 0.40 and 0.30: rolls of 0.40 to 0.50 miss all three.
        wear(modifier(ModAttributes.CRITICAL_STRIKE_CHANCE, 100), modifier(ModAttributes.ARMOR_PENETRATION, 100),
                modifier(ModAttributes.LIFE_STEAL, 100));
        assertEquals(2, blow(0.4, 0.5), 1e-5);
        assertEquals(12, player.getHealth(), 1e-5);
    }

    @Test
    void projectileDamageScalesArrowsByAtMostHalf() {
        // Pairs of amount and base damage: an arrow's 2.0 scales by the amount, held within ±0.5,
        // so 100 gives 3.0 and -100 gives 1.0.
        double[][] cases = {{0.25, 2.5}, {-0.25, 1.5}, {100, 3.0}, {-100, 1.0}};
        for (double[] c : cases) {
            wear(modifier(ModAttributes.PROJECTILE_DAMAGE, c[0]));
            AbstractArrow arrow = new AbstractArrow(EntityType.ARROW, level);
            arrow.setOwner(player);
            level.addFreshEntity(arrow);
            assertEquals(c[1], arrow.getBaseDamage(), 1e-9, "projectile damage " + c[0]);
        }
    }

    @Test
    void healingBonusScalesHealsByAtMostHalf() {
        // Pairs of amount and health gained from heal(4): 4 × 1.25 = 5 and 4 × 0.75 = 3, while
        // ±100 is held at ±0.5 for 6 or 2.
        double[][] cases = {{0.25, 5}, {-0.25, 3}, {100, 6}, {-100, 2}};
        for (double[] c : cases) {
            wear(modifier(ModAttributes.HEALING_BONUS, c[0]));
            player.setHealth(10);
            player.heal(4);
            assertEquals(c[1], player.getHealth() - 10, 1e-5, "healing bonus " + c[0]);
        }
    }

    @Test
    void drawSpeedShortensOrLengthensRangedUseTicks() {
        wear(modifier(ModAttributes.DRAW_SPEED, 0.3));
        // A bow with 20 ticks left has one tick taken off on a winning draw.
        assertEquals(19, useTick(Items.BOW, 0.0, 0.3));
        // A sword is not a ranged item, so its duration stays at 20 despite the winning draw.
        assertEquals(20, useTick(Items.IRON_SWORD, 0.0, 0.3));
        wear(modifier(ModAttributes.DRAW_SPEED, -0.3));
        assertEquals(21, useTick(Items.BOW, 0.0, 0.3));
        wear(modifier(ModAttributes.DRAW_SPEED, 100));
        // The capped chance misses on a draw between 0.4 and 0.5, leaving 20.
        assertEquals(20, useTick(Items.BOW, 0.4, 0.5));
    }

    private int useTick(Item item, double lo, double hi) {
        roll(lo, hi, 1);
        // Posts a use tick for a fresh stack with 20 ticks left and returns the duration as the
        // listeners left it.
        return NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(player, new ItemStack(item), 20)).getDuration();
    }

    /** The damage of the player's blow on a zombie with 10 armor, the three effect rolls in [lo, hi). */
    private float blow(double lo, double hi) {
        Monster zombie = new Monster(EntityType.ZOMBIE, level);
        // Armor 10 gives armor penetration something to remove.
        zombie.getAttribute(Attributes.ARMOR).setBaseValue(10);
        roll(lo, hi, 3);
        player.attack(zombie);
        // The zombie starts at 20 health, so 20 minus its health is the damage dealt.
        return 20 - zombie.getHealth();
    }

    private void kill(Monster monster) {
        // Health 1 makes any blow fatal, so the effects that fire on a kill run.
        monster.setHealth(1);
        player.attack(monster);
    }

    private List<String> killForDrops() {
        Monster zombie = new Monster(EntityType.ZOMBIE, level);
        zombie.deathLoot.add(new ItemStack(Items.BEEF));
        zombie.deathLoot.add(new ItemStack(Items.IRON_SWORD));
        // A reward of 10 is the base that the experience-boost expectations scale from.
        zombie.experienceReward = 10;
        // Clearing entities first lets dropped() see only this kill's items.
        level.entities.clear();
        kill(zombie);
        return dropped();
    }

    private List<String> breakBlock(Block block) {
        level.setBlock(BlockPos.ZERO, block.defaultBlockState());
        level.entities.clear();
        player.gameMode.destroyBlock(BlockPos.ZERO);
        return dropped();
    }

    private List<String> dropped() {
        List<String> drops = new ArrayList<>();
        // Every entity is cast to ItemEntity, and ItemStack's toString gives the "count item" form
        // that the assertions compare.
        level.entities.forEach(e -> drops.add(((ItemEntity) e).getItem().toString()));
        return drops;
    }

    private int experienceOf(Runnable action) {
        int before = level.droppedExperience;
        action.run();
        // The change in the level's counter is the experience this action dropped.
        return level.droppedExperience - before;
    }

    /** Wears a rolled chestplate with these stored attributes (the main hand stays free). */
    private void wear(OcleStoredAttribute... modifiers) {
        ItemStack chestplate = new ItemStack(Items.IRON_CHESTPLATE);
        // Stores the list under the default key that getStoredModifiers reads.
        RandomAttributeUtil.setStoredModifiers(chestplate, List.of(modifiers));
        OcleItemData.setBoolean(chestplate, RandomAttributes.NBT_PROCESSED, true);
        // Setting the chest slot replaces any chestplate from an earlier wear, so its modifiers
        // stop applying.
        player.getInventory().armor.set(EquipmentSlot.CHEST.getIndex(), chestplate);
    }

    private static OcleStoredAttribute modifier(Holder<Attribute> attribute, double amount) {
        // These are flat ADD_VALUE modifiers on the chest group, and createModifier rounds the
        // amount to four decimals, so 1.04 stays 1.04.
        return RandomAttributeUtil.createModifier(attribute, EquipmentSlotGroup.CHEST, amount, Operation.ADD_VALUE);
    }

    /** Seeds the shared generator so that its next n draws fall in [lo, hi). */
    private static void roll(double lo, double hi, int n) {
        // Seeds are tried in steps of 1 000 003 from 0, and the loop ends only when one fits.
        for (long seed = 0; ; seed += 1_000_003) {
            Random random = new Random(seed);
            int hits = 0;
            while (hits < n) {
                double next = random.nextDouble();
                // A seed is dropped at its first draw outside [lo, hi).
                if (next < lo || next >= hi)
                    break;
                hits++;
            }
            if (hits == n) {
                // setSeed makes the shared generator repeat the sequence just checked, so its next
                // n draws are the ones counted here.
                RandomAttributes.RANDOM.setSeed(seed);
                return;
            }
        }
    }
}
