/*
 * Sorts loot table ids into named research categories, each holding drop chances, a template
 * chance multiplier and weight, and a list of guide topics where repeats act as weights.
 * fromLootTable finds the category for an id by a linear search through each constant's parsed
 * table list. pickTopic draws a topic at random from the stored list, with repeats counted as
 * weight. createJerLootTable builds a one-roll loot table from the same list, adding the reforge
 * template entry when templateWeight is above zero, and jerLootTableKey names it under the
 * randomattributes jer/ path.
 */
package com.alritor.randomattribute.guide;

import com.alritor.randomattribute.registry.ModItems;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import javax.annotation.Nonnull;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

public enum ResearchLootSource {
    /**
     * Constructor arguments run in this order: category id, name key, primary chance, bonus
     * chance, template multiplier, template weight, loot tables, then topics. Here the nine topic
     * entries give CATALYSTS 3 of 9, SURVIVAL 3 of 9, LEVELING 2 of 9 and SLOTS 1 of 9 in
     * pickTopic.
     */
    SETTLEMENT_ARCHIVES(
            "settlement_archives",
            "jer.randomattributes.category.settlement_archives",
            0.55, 0.12, 0.18, 1,
            new String[]{
                    "minecraft:chests/igloo_chest",
                    "minecraft:chests/village/village_armorer",
                    "minecraft:chests/village/village_butcher",
                    "minecraft:chests/village/village_cartographer",
                    "minecraft:chests/village/village_desert_house",
                    "minecraft:chests/village/village_fisher",
                    "minecraft:chests/village/village_fletcher",
                    "minecraft:chests/village/village_mason",
                    "minecraft:chests/village/village_plains_house",
                    "minecraft:chests/village/village_savanna_house",
                    "minecraft:chests/village/village_shepherd",
                    "minecraft:chests/village/village_snowy_house",
                    "minecraft:chests/village/village_taiga_house",
                    "minecraft:chests/village/village_tannery",
                    "minecraft:chests/village/village_temple",
                    "minecraft:chests/village/village_toolsmith",
                    "minecraft:chests/village/village_weaponsmith"
            },
            GuideTopic.CATALYSTS, GuideTopic.CATALYSTS, GuideTopic.CATALYSTS,
            GuideTopic.SURVIVAL, GuideTopic.SURVIVAL, GuideTopic.SURVIVAL,
            GuideTopic.LEVELING, GuideTopic.LEVELING, GuideTopic.SLOTS
    ),
    RUINED_SANCTUMS(
            "ruined_sanctums",
            "jer.randomattributes.category.ruined_sanctums",
            0.60, 0.16, 0.65, 2,
            new String[]{
                    "minecraft:chests/simple_dungeon",
                    "minecraft:chests/desert_pyramid",
                    "minecraft:chests/jungle_temple",
                    "minecraft:chests/ruined_portal"
            },
            GuideTopic.MARTIAL, GuideTopic.MARTIAL, GuideTopic.MARTIAL,
            GuideTopic.MAGIC, GuideTopic.MAGIC,
            GuideTopic.CATALYSTS, GuideTopic.CATALYSTS,
            GuideTopic.FATIGUE, GuideTopic.FATIGUE, GuideTopic.SMITHING_TEMPLATE
    ),
    /**
     * Multiplier 1.00 makes templateChance equal the clamped configured chance. In the loot table
     * this category has 11 note entries plus template weight 4, so the template comes up 4 times
     * in 15.
     */
    FORGOTTEN_WORKSHOPS(
            "forgotten_workshops",
            "jer.randomattributes.category.forgotten_workshops",
            0.68, 0.20, 1.00, 4,
            new String[]{
                    "minecraft:chests/abandoned_mineshaft",
                    "minecraft:chests/stronghold_corridor",
                    "minecraft:chests/stronghold_crossing",
                    "minecraft:chests/stronghold_library"
            },
            GuideTopic.SMITHING_TEMPLATE, GuideTopic.SMITHING_TEMPLATE, GuideTopic.SMITHING_TEMPLATE,
            GuideTopic.LEVELING, GuideTopic.LEVELING,
            GuideTopic.EXPLORATION, GuideTopic.EXPLORATION,
            GuideTopic.FATIGUE, GuideTopic.FATIGUE,
            GuideTopic.CONFLICTS, GuideTopic.MAGIC
    ),
    SUNKEN_CACHES(
            "sunken_caches",
            "jer.randomattributes.category.sunken_caches",
            0.58, 0.14, 0.15, 1,
            new String[]{
                    "minecraft:chests/shipwreck_map",
                    "minecraft:chests/shipwreck_supply",
                    "minecraft:chests/shipwreck_treasure",
                    "minecraft:chests/buried_treasure",
                    "minecraft:chests/underwater_ruin_big",
                    "minecraft:chests/underwater_ruin_small"
            },
            GuideTopic.EXPLORATION, GuideTopic.EXPLORATION,
            GuideTopic.EXPLORATION, GuideTopic.SURVIVAL,
            GuideTopic.SURVIVAL, GuideTopic.MAGIC, GuideTopic.CATALYSTS
    ),
    /**
     * The eight topic entries plus template weight 1 give a total loot weight of 9, so the reforge
     * template is picked once in 9 rolls.
     */
    RAIDER_HOARDS(
            "raider_hoards",
            "jer.randomattributes.category.raider_hoards",
            0.72, 0.18, 0.30, 1,
            new String[]{
                    "minecraft:chests/pillager_outpost",
                    "minecraft:chests/woodland_mansion",
                    "minecraft:chests/trial_chambers/corridor",
                    "minecraft:chests/trial_chambers/entrance",
                    "minecraft:chests/trial_chambers/intersection",
                    "minecraft:chests/trial_chambers/intersection_barrel",
                    "minecraft:chests/trial_chambers/reward",
                    "minecraft:chests/trial_chambers/reward_common",
                    "minecraft:chests/trial_chambers/reward_ominous",
                    "minecraft:chests/trial_chambers/reward_ominous_common",
                    "minecraft:chests/trial_chambers/reward_ominous_rare",
                    "minecraft:chests/trial_chambers/reward_ominous_unique",
                    "minecraft:chests/trial_chambers/reward_rare",
                    "minecraft:chests/trial_chambers/reward_unique",
                    "minecraft:chests/trial_chambers/supply"
            },
            GuideTopic.ELITES, GuideTopic.ELITES,
            GuideTopic.ELITES, GuideTopic.MARTIAL,
            GuideTopic.MARTIAL, GuideTopic.LEVELING,
            GuideTopic.CONFLICTS, GuideTopic.SLOTS
    ),
    /**
     * Fourteen topic entries plus template weight 3 make a total weight of 17, the largest
     * template share after FORGOTTEN_WORKSHOPS.
     */
    ANCIENT_VAULTS(
            "ancient_vaults",
            "jer.randomattributes.category.ancient_vaults",
            0.82, 0.24, 0.85, 3,
            new String[]{
                    "minecraft:chests/ancient_city",
                    "minecraft:chests/ancient_city_ice_box",
                    "minecraft:chests/end_city_treasure",
                    "minecraft:chests/bastion_bridge",
                    "minecraft:chests/bastion_hoglin_stable",
                    "minecraft:chests/bastion_other",
                    "minecraft:chests/bastion_treasure",
                    "minecraft:chests/nether_bridge"
            },
            GuideTopic.HARDCORE, GuideTopic.HARDCORE, GuideTopic.HARDCORE,
            GuideTopic.ELITES, GuideTopic.ELITES, GuideTopic.ELITES,
            GuideTopic.SLOTS, GuideTopic.SLOTS,
            GuideTopic.CONFLICTS, GuideTopic.CONFLICTS,
            GuideTopic.SMITHING_TEMPLATE, GuideTopic.SMITHING_TEMPLATE,
            GuideTopic.MAGIC, GuideTopic.MARTIAL
    );

    private final String categoryId;
    private final String categoryNameKey;
    private final double primaryChance;
    private final double bonusChance;
    private final double templateChanceMultiplier;
    private final int templateWeight;
    /**
     * Parsed ids compared by equals in matches. If one id were listed under two constants,
     * fromLootTable would return the one declared first.
     */
    private final ResourceLocation[] lootTables;
    /**
     * Kept as passed, order and repeats included, because the repeat count is the weight. It must
     * not be empty, since pickTopic would then call nextInt(0), which throws.
     */
    private final GuideTopic[] weightedTopics;

    ResearchLootSource(String categoryId,
                       String categoryNameKey,
                       double primaryChance,
                       double bonusChance,
                       double templateChanceMultiplier,
                       int templateWeight,
                       String[] lootTables,
                       GuideTopic... weightedTopics) {
        this.categoryId = categoryId;
        this.categoryNameKey = categoryNameKey;
        this.primaryChance = primaryChance;
        this.bonusChance = bonusChance;
        this.templateChanceMultiplier = templateChanceMultiplier;
        this.templateWeight = templateWeight;
        // ResourceLocation.parse throws on a malformed string, so a bad entry fails when the enum
        // class is first loaded, not at lookup time.
        this.lootTables = Arrays.stream(lootTables)
                .map(ResourceLocation::parse)
                .toArray(ResourceLocation[]::new);
        this.weightedTopics = weightedTopics;
    }

    @Nonnull
    public String categoryId() {
        return categoryId;
    }

    @Nonnull
    public String categoryNameKey() {
        return categoryNameKey;
    }

    public double primaryChance() {
        return primaryChance;
    }

    public double bonusChance() {
        return bonusChance;
    }

    /**
     * Scales the configured chance by this category's multiplier and clamps the result to 0..1.
     * For example, 0.5 for RUINED_SANCTUMS gives 0.5 × 0.65 = 0.325. For FORGOTTEN_WORKSHOPS, 1.4
     * clamps to 1.0, and a negative configured chance gives 0.
     */
    public double templateChance(double configuredBaseChance) {
        return Math.max(0.0D, Math.min(1.0D, configuredBaseChance * templateChanceMultiplier));
    }

    /**
     * Linear scan over this constant's tables. A null id returns false, because equals returns
     * false for null.
     */
    public boolean matches(ResourceLocation lootTableId) {
        for (ResourceLocation candidate : lootTables) {
            if (candidate.equals(lootTableId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a uniform index into the repeated list, so a topic listed three times is three times
     * as likely as one listed once.
     */
    public GuideTopic pickTopic(Random random) {
        return weightedTopics[random.nextInt(weightedTopics.length)];
    }

    /**
     * Builds a new array on each call, wrapping every parsed id as a loot table registry key in
     * the same order as the constructor's list.
     */
    public ResourceKey<LootTable>[] lootTableKeys() {
        ResourceKey<LootTable>[] keys = new ResourceKey[lootTables.length];
        for (int i = 0; i < lootTables.length; i++) {
            keys[i] = ResourceKey.create(Registries.LOOT_TABLE, lootTables[i]);
        }
        return keys;
    }

    /**
     * Depends only on the category id. For example, SUNKEN_CACHES maps to
     * randomattributes:jer/sunken_caches.
     */
    public ResourceKey<LootTable> jerLootTableKey() {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath(
                "randomattributes", "jer/" + categoryId
        ));
    }

    public LootTable createJerLootTable() {
        // Each repetition of a topic adds one to that note's loot weight
        Map<GuideTopic, Integer> weights = new LinkedHashMap<>();
        for (GuideTopic topic : weightedTopics) {
            // Counting RUINED_SANCTUMS gives MARTIAL 3, MAGIC 2, CATALYSTS 2, FATIGUE 2 and
            // SMITHING_TEMPLATE 1.
            weights.merge(topic, 1, Integer::sum);
        }

        // One constant roll means exactly one entry is chosen per table roll, in proportion to its
        // weight against the pool total.
        LootPool.Builder pool = LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F));
        for (Map.Entry<GuideTopic, Integer> entry : weights.entrySet()) {
            // The note items must already be registered. If the supplier yields null,
            // requireNonNull throws instead of adding a null entry to the pool.
            Item item = Objects.requireNonNull(ModItems.getResearchNote(entry.getKey()).get());
            pool.add(LootItem.lootTableItem(item).setWeight(entry.getValue()));
        }
        // Every shown constant has a positive weight. A zero or negative weight would leave the
        // template out of the pool entirely.
        if (templateWeight > 0) {
            pool.add(LootItem.lootTableItem(Objects.requireNonNull(ModItems.REFORGE_TEMPLATE.get()))
                    .setWeight(templateWeight));
        }
        return LootTable.lootTable().withPool(pool).build();
    }

    /**
     * Returns the first constant in declaration order whose list contains the id, or null when
     * none does, so callers must handle null for unmatched tables.
     */
    public static ResearchLootSource fromLootTable(ResourceLocation lootTableId) {
        for (ResearchLootSource source : values()) {
            if (source.matches(lootTableId)) {
                return source;
            }
        }
        return null;
    }
}
