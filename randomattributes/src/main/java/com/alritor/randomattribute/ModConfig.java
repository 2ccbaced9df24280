/*
 * Builds the mod's NeoForge configuration spec and exposes each setting as a static handle. The
 * static block runs once when the class is first loaded. It opens a named section with push,
 * defines that section's values (each with a default and, for numbers, an allowed range), and
 * closes the section with pop. It repeats this for six sections and then builds SPEC last, after
 * every value has been defined. BalanceMode is a separate set of fixed presets: one enum setting
 * picks a bundle of fourteen numbers rather than exposing each number as its own entry.
 */
package com.alritor.randomattribute;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Central configuration file for Random Attributes.
 * <p>
 * Utilizes {@link ModConfigSpec} to define the mod's settings.
 * These values control everything from XP gain rates and enchantment balance
 * to loot generation chances and gear blacklisting.
 * </p>
 */
public class ModConfig {
    /**
     * Final built spec holding every section defined below. It is only assigned at the very end of
     * the static block, so it covers all the values defined before that point.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Each constant passes fourteen positional numbers in constructor order; the column comment
     * below abbreviates them in that same order. For example, NORMAL reads as xpMultiplier 1.0,
     * attribute range 0.01 to 0.23, negativeChance 0.50, cursedCost 30 and echoShatterChance 0.30.
     */
    public enum BalanceMode {
        // xpMult, minAttr, maxAttr, negChance, cCost, clCost, awCost, retBase,
        // retInc, retMax, eEcho, eShat, cPos, cNeg
        CASUAL(3.0f, 0.10, 0.50, 0.00, 5, 1, 10, 1, 1, 10, 2, 0.00, 4.0, 0.1),
        EASY(2.0f, 0.05, 0.35, 0.20, 15, 1, 25, 2, 2, 20, 5, 0.15, 3.0, 0.5),
        NORMAL(1.0f, 0.01, 0.23, 0.50, 30, 2, 45, 5, 3, 30, 10, 0.30, 2.5, 1.5),
        /**
         * Across the four presets, xpMultiplier falls from 3.0 to 0.4 and negativeChance rises
         * from 0.00 to 0.80. The anvil costs grow as well: cursedCost goes 5, 15, 30, 60.
         */
        HARD(0.4f, 0.01, 0.12, 0.80, 60, 5, 80, 15, 6, 60, 25, 0.70, 1.5, 3.0);

        /**
         * Declared as float, unlike the other fractional fields, which are double; this is why
         * every constant writes this column with an f suffix.
         */
        public final float xpMultiplier;
        /**
         * Lower and upper bounds of the random attribute range, stored as fractions. NORMAL's
         * upper bound of 0.23 is the same "23%" figure that the customMaxAttribute comment uses.
         */
        public final double minAttribute;
        public final double maxAttribute;
        /**
         * Fraction from 0.00 to 0.80 across the presets; CASUAL's 0.00 takes the value of zero.
         */
        public final double negativeChance;

        // Anvil costs
        public final int cursedCost;
        public final int cleanseCost;
        public final int awakenCost;
        /**
         * The three reforge cost values for NORMAL are 5, 3 and 30, and for HARD they are 15, 6
         * and 60; in every preset the max is the largest of the three.
         */
        public final int baseReforgeCost;
        public final int reforgeCostIncrement;
        public final int maxReforgeCost;
        public final int echoCostAddition;

        // Shatter chance
        public final double echoShatterChance;

        // Multipliers for curse stat changes
        public final double cursePositiveMult;
        /**
         * Paired with cursePositiveMult; in each preset one rises as the other falls, from 4.0 and
         * 0.1 in CASUAL to 1.5 and 3.0 in HARD.
         */
        public final double curseNegativeMult;

        /**
         * Copies each argument into the final field of the same name. Because the constants pass
         * literals by position, reordering two parameters of the same type would silently swap
         * their values in all four presets without any compile error.
         */
        BalanceMode(float xpMultiplier, double minAttribute, double maxAttribute, double negativeChance,
                int cursedCost, int cleanseCost, int awakenCost, int baseReforgeCost, int reforgeCostIncrement,
                int maxReforgeCost, int echoCostAddition, double echoShatterChance, double cursePositiveMult,
                double curseNegativeMult) {
            this.xpMultiplier = xpMultiplier;
            this.minAttribute = minAttribute;
            this.maxAttribute = maxAttribute;
            this.negativeChance = negativeChance;
            this.cursedCost = cursedCost;
            this.cleanseCost = cleanseCost;
            this.awakenCost = awakenCost;
            this.baseReforgeCost = baseReforgeCost;
            this.reforgeCostIncrement = reforgeCostIncrement;
            this.maxReforgeCost = maxReforgeCost;
            this.echoCostAddition = echoCostAddition;
            this.echoShatterChance = echoShatterChance;
            this.cursePositiveMult = cursePositiveMult;
            this.curseNegativeMult = curseNegativeMult;
        }
    }

    /**
     * Holds one BalanceMode constant and defaults to NORMAL. Code that needs a preset number reads
     * the chosen constant's fields rather than a separate entry per number.
     */
    public static final ModConfigSpec.EnumValue<BalanceMode> BALANCE_MODE;
    public static final ModConfigSpec.BooleanValue REQUIRE_ATTRIBUTE_FOR_XP;
    public static final ModConfigSpec.BooleanValue ENABLE_ECHO_SHARD_SHATTER;
    public static final ModConfigSpec.BooleanValue EXPERIMENTAL_REBALANCE;
    public static final ModConfigSpec.BooleanValue ENABLE_MATERIAL_FATIGUE;
    public static final ModConfigSpec.BooleanValue ENABLE_ELITE_MOBS;
    /**
     * Fraction from 0.0 to 1.0; the default of 0.05 gives one monster in twenty.
     */
    public static final ModConfigSpec.DoubleValue ELITE_MOB_CHANCE;
    public static final ModConfigSpec.BooleanValue ENABLE_DISTANCE_SCALING;

    /**
     * Defaults to 500 and is bounded 10 to 100000, so it can never be zero.
     */
    public static final ModConfigSpec.IntValue XP_PER_LEVEL;
    public static final ModConfigSpec.IntValue MAX_ITEM_LEVEL;

    /**
     * The five lists below all default to empty, and their validators accept only String elements.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ITEM_BLACKLIST;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_WEAPONS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_ARMOR;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_AXES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_TOOLS;

    public static final ModConfigSpec.ConfigValue<List<? extends String>> MAGIC_CONFLICTS;
    public static final ModConfigSpec.DoubleValue MAGIC_CONFLICT_PENALTY;
    public static final ModConfigSpec.IntValue ORE_BONUS_XP_MIN;
    public static final ModConfigSpec.IntValue ORE_BONUS_XP_MAX;

    /**
     * The allowed range starts at 0.0, which the entry's own comment reserves to mean falling back
     * to the Balance Mode values. Any positive value up to 10000.0 is accepted.
     */
    public static final ModConfigSpec.DoubleValue CUSTOM_MAX_ATTRIBUTE;

    public static final ModConfigSpec.BooleanValue ENABLE_LOOT_GENERATION;
    public static final ModConfigSpec.DoubleValue LOOT_CHANCE;
    public static final ModConfigSpec.DoubleValue TEMPLATE_LOOT_CHANCE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Each push opens a named section and the matching pop closes it. A missing pop would nest
        // the next section inside this one.
        builder.push("General");
        BALANCE_MODE = builder
                .comment(
                        "Global balance preset. Adjusts XP gain, attribute ranges, anvil costs, and break chances.")
                .translation("config.randomattributes.balance_mode")
                .defineEnum("balanceMode", BalanceMode.NORMAL);

        REQUIRE_ATTRIBUTE_FOR_XP = builder
                .comment(
                        "If true, players must have the 'Experience Boost' attribute to gain XP orbs.")
                .translation("config.randomattributes.require_xp")
                .define("requireAttributeForXp", false);

        ENABLE_ECHO_SHARD_SHATTER = builder
                .comment(
                        "If true, using an Echo Shard has a chance to permanently destroy the item based on Balance Mode.")
                .translation("config.randomattributes.echo_shatter")
                .define("enableEchoShardShatter", false);
        builder.pop();

        builder.push("Experimental");
        EXPERIMENTAL_REBALANCE = builder
                .comment(
                        "WARNING: Massive rebalance! Enables hard-caps for attributes (e.g. max 75% dodge) and lowers XP stat multipliers from +15% to +8% per level. Use at your own risk!")
                .translation("config.randomattributes.experimental_rebalance")
                .define("experimentalRebalance", false);

        ENABLE_MATERIAL_FATIGUE = builder
                .comment(
                        "Material Fatigue: Attribute power scales with item durability. Damaged items give weaker bonuses and stronger curses.")
                .translation("config.randomattributes.enable_material_fatigue")
                .define("enableMaterialFatigue", false);

        ENABLE_ELITE_MOBS = builder
                .comment(
                        "Elite Mobs: Monsters have a chance to spawn as glowing Elites with random attributed gear and boosted stats.")
                .translation("config.randomattributes.enable_elite_mobs")
                .define("enableEliteMobs", true);

        // defineInRange attaches the 0.0 to 1.0 bounds to the spec, so a stored value outside them
        // fails the spec's validation.
        ELITE_MOB_CHANCE = builder
                .comment("Chance for a monster to become an Elite (0.05 = 5%)")
                .translation("config.randomattributes.elite_mob_chance")
                .defineInRange("eliteMobChance", 0.05, 0.0, 1.0);

        ENABLE_DISTANCE_SCALING = builder
                .comment(
                        "Distance Scaling: Loot found further from spawn (0,0) will have a higher starting item level (+1 level per 2500 blocks).")
                .translation("config.randomattributes.enable_distance_scaling")
                .define("enableDistanceScaling", true);
        builder.pop();

        builder.push("Leveling");
        XP_PER_LEVEL = builder
                .comment("How much XP a device needs to reach the next level.")
                .translation("config.randomattributes.xp_per_level")
                .defineInRange("xpPerLevel", 500, 10, 100000);

        // Ranges from 1 to 100 with a default of 5, so at least one level always exists.
        MAX_ITEM_LEVEL = builder
                .comment("The maximum level a device can reach.")
                .translation("config.randomattributes.max_item_level")
                .defineInRange("maxItemLevel", 5, 1, 100);

        builder.pop();

        builder.push("Custom_Lists");
        // Every entry is treated as a plain string; nothing here checks whether a name refers to a
        // real item.
        ITEM_BLACKLIST = builder
                .comment("Items that can NEVER get random attributes.")
                .translation("config.randomattributes.item_blacklist")
                .defineList("itemBlacklist", List.of(),
                        obj -> obj instanceof String);
        EXTRA_WEAPONS = builder
                .comment("Extra items to treat as melee/ranged weapons.")
                .translation("config.randomattributes.extra_weapons")
                .defineList("extraWeapons", List.of(),
                        obj -> obj instanceof String);
        EXTRA_ARMOR = builder
                .comment("Extra items to treat as armor or shields.")
                .translation("config.randomattributes.extra_armor")
                .defineList("extraArmor", List.of(),
                        obj -> obj instanceof String);
        EXTRA_AXES = builder
                .comment("Extra items to treat as axes.")
                .translation("config.randomattributes.extra_axes")
                .defineList("extraAxes", List.of(),
                        obj -> obj instanceof String);
        EXTRA_TOOLS = builder
                .comment("Extra items to treat as mining tools.")
                .translation("config.randomattributes.extra_tools")
                .defineList("extraTools", List.of(),
                        obj -> obj instanceof String);
        builder.pop();

        builder.push("Modpack_Settings");
        // Lower bound is 0.01, not 0.0, so the penalty cannot be configured to zero. With the
        // default 0.25, one conflicting level costs 25% and two cost 50% by the entry's own
        // wording.
        MAGIC_CONFLICT_PENALTY = builder
                .comment(
                        "How much effectiveness is lost per level of conflicting enchantment (0.25 = 25%)")
                .translation("config.randomattributes.magic_conflict_penalty")
                .defineInRange("magicConflictPenalty", 0.25, 0.01, 1.0);

        // Each default entry is a keyword, then '=', then comma-separated keywords. Keywords can
        // repeat across entries: "fire" appears under both fire_suppression and venomous_strike,
        // and "sneak" under both movement_speed and stealth.
        MAGIC_CONFLICTS = builder
                .comment("List of magic conflicts. Format: 'attribute_keyword=enchantment_keyword1,enchantment_keyword2'")
                .translation("config.randomattributes.magic_conflicts")
                .defineList(
                        "magicConflicts",
                        List.of(
                                "break_speed=efficiency,haste,speed",
                                "attack_damage=sharpness,smite,bane,breach,density,damage,strike,cleave,edge",
                                "armor=protection,defense,ward,shield",
                                "projectile_damage=power,impaling,piercing,multishot,arrow,shot",
                                "draw_speed=quick,charge,draw,pull",
                                "swim_speed=depth,aqua,water,swim,tide,ocean",
                                "oxygen_bonus=respiration,breath,air,lung,gills",
                                "movement_speed=speed,swift,sneak,step,dash,fleet",
                                "stealth=sneak,stealth,shadow,muffle,silent,ninja",
                                "dodge_chance=feather,fall,dodge,evasion,agil,acrobat",
                                "luck=loot,fortune,luck,scaveng,treasure,bounty",
                                "durability_retention=unbreaking,mend,repair,durab,sturdy,indestructible",
                                "fire_suppression=fire,flame,burn,heat,scorch,magma",
                                "venomous_strike=fire,flame,poison,venom,toxic,wither,decay,blight",
                                "auto_smelt_chance=fortune,smelt,auto,furnace,melt"),
                        obj -> obj instanceof String);

        CUSTOM_MAX_ATTRIBUTE = builder
                .comment(
                        "Custom maximum value for random attributes (0.23 = 23%). Set to 0.0 to use default Balance Mode values.")
                .translation("config.randomattributes.custom_max_attribute")
                .defineInRange("customMaxAttribute", 0.0, 0.0, 10000.0);

        // Defaults to 1, with ORE_BONUS_XP_MAX defaulting to 3. Each of the two is bounded to 0 to
        // 1000 on its own.
        ORE_BONUS_XP_MIN = builder
                .comment("Minimum bonus XP dropped from ores with Experience Boost attribute")
                .translation("config.randomattributes.ore_bonus_xp_min")
                .defineInRange("oreBonusXpMin", 1, 0, 1000);

        ORE_BONUS_XP_MAX = builder
                .comment("Maximum bonus XP dropped from ores with Experience Boost attribute")
                .translation("config.randomattributes.ore_bonus_xp_max")
                .defineInRange("oreBonusXpMax", 3, 0, 1000);
        builder.pop();

        builder.push("Loot");
        ENABLE_LOOT_GENERATION = builder
                .comment(
                        "Should items found in chests or dropped by mobs spawn with random attributes?")
                .translation("config.randomattributes.enable_loot_generation")
                .define("enableLootGeneration", true);

        // Default 0.25, so about one in four eligible loot items is affected.
        LOOT_CHANCE = builder
                .comment("Chance for an eligible item in loot to get attributes (0.25 = 25%)")
                .translation("config.randomattributes.loot_chance")
                .defineInRange("lootChance", 0.25, 0.0, 1.0);

        // Default 0.015, which the entry's comment states as 1.5%.
        TEMPLATE_LOOT_CHANCE = builder
                .comment("Chance for the Smithing Template to spawn in valid chests (0.015 = 1.5%)")
                .translation("config.randomattributes.template_loot_chance")
                .defineInRange("templateLootChance", 0.015, 0.0, 1.0);

        builder.pop();

        // Built only after the last pop, so every section pushed above has been closed and every
        // value above is part of the finished spec.
        SPEC = builder.build();
    }
}
