/*
 * Declares a NeoForge config spec in three sections (Generation, Progression and Compatibility)
 * and keeps one static handle per entry, whose get() returns the configured value. Everything is
 * built in the static initializer, which runs once when the class loads. SPEC is assigned last,
 * after every handle has been defined and every section closed. Other code reads these handles
 * directly; for example, the effects handler reads the ore bonus bounds when boosting block
 * experience.
 */
package com.alritor.randomattribute.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    /**
     * Built from the same builder as every handle below, so it holds all of their entries and is
     * the object that owns their values.
     */
    public static final ModConfigSpec SPEC;
    
    // Generation
    public static final ModConfigSpec.BooleanValue ENABLE_CRAFTED_ROLLS;
    /**
     * Accepted range is 0.0 to 1.0 inclusive. The default of 1.0 means every eligible crafted item
     * rolls whenever crafted rolls are enabled.
     */
    public static final ModConfigSpec.DoubleValue CRAFTED_ROLL_CHANCE;
    public static final ModConfigSpec.BooleanValue GRANT_ON_ACQUIRE;
    
    // Progression
    public static final ModConfigSpec.IntValue MAX_ITEM_LEVEL;
    public static final ModConfigSpec.IntValue XP_PER_LEVEL;
    public static final ModConfigSpec.DoubleValue ITEM_XP_MULTIPLIER;
    /**
     * Minimum and maximum are validated separately (0 to 1000 each), so nothing here forces min <=
     * max. The block-drop handler adds exactly the minimum whenever the maximum is not greater
     * than it.
     */
    public static final ModConfigSpec.IntValue ORE_BONUS_XP_MIN;
    public static final ModConfigSpec.IntValue ORE_BONUS_XP_MAX;

    /**
     * Base 0 to 100, step 0 to 50 and cap 1 to 200 are each range-checked on their own; the spec
     * does not relate the three to one another.
     */
    public static final ModConfigSpec.IntValue REFORGE_BASE_COST;
    public static final ModConfigSpec.IntValue REFORGE_COST_STEP;
    public static final ModConfigSpec.IntValue REFORGE_MAX_COST;

    // Compatibility
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ITEM_BLACKLIST;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_WEAPONS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_ARMOR;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_AXES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_TOOLS;

    static {
        ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
        
        // Each push opens a named section, and entries defined before the matching pop are nested
        // under it; an unmatched push would nest the following sections inside this one.
        BUILDER.push("Generation");
        ENABLE_CRAFTED_ROLLS = BUILDER.comment("If true, eligible crafted equipment can receive random attributes when crafted.")
            .translation("config.randomattributes.enable_crafted_rolls")
            .define("enableCraftedRolls", true);
        CRAFTED_ROLL_CHANCE = BUILDER.comment("Chance for eligible crafted equipment to receive attributes.")
            .translation("config.randomattributes.crafted_roll_chance")
            .defineInRange("craftedRollChance", 1.0, 0.0, 1.0);
        // Passing several strings yields a multi-line comment in the written config file, one line
        // per string.
        GRANT_ON_ACQUIRE = BUILDER.comment(
                "If true, eligible equipment from any source (loot, trades, gifts) also rolls",
                "attributes the first time it ends up in a player's inventory. Only ever applies",
                "to real equipment (weapons, tools, armor) — never to ordinary items or blocks.")
            .translation("config.randomattributes.grant_on_acquire")
            .define("grantOnAcquire", true);
        BUILDER.pop();
        
        BUILDER.push("Progression");
        // Defined before MAX_ITEM_LEVEL although declared after it; the order of the define calls,
        // not the order of the field declarations, sets the order of keys in the file. The range
        // is 10 to 100000 and the default is 350.
        XP_PER_LEVEL = BUILDER.comment("Base item XP needed for the next level. Items awaken new attributes and grow as they level.")
            .translation("config.randomattributes.xp_per_level")
            .defineInRange("xpPerLevel", 350, 10, 100000);
        MAX_ITEM_LEVEL = BUILDER.comment("Maximum item level. Items reaching this level become attuned.")
            .translation("config.randomattributes.max_item_level")
            .defineInRange("maxItemLevel", 10, 1, 100);
        ITEM_XP_MULTIPLIER = BUILDER.comment("Multiplier applied to item XP gained from normal use.")
            .translation("config.randomattributes.item_xp_multiplier")
            .defineInRange("itemXpMultiplier", 1.0, 0.0, 100.0);
        // Used only when an Experience Boost roll applies to an ore that was not dropped as its
        // own block item. With the defaults of 1 and 3, the bonus is 1, 2 or 3.
        ORE_BONUS_XP_MIN = BUILDER.comment("Minimum bonus XP from ores when Experience Boost triggers.")
            .translation("config.randomattributes.ore_bonus_xp_min")
            .defineInRange("oreBonusXpMin", 1, 0, 1000);
        ORE_BONUS_XP_MAX = BUILDER.comment("Maximum bonus XP from ores when Experience Boost triggers.")
            .translation("config.randomattributes.ore_bonus_xp_max")
            .defineInRange("oreBonusXpMax", 3, 0, 1000);

        REFORGE_BASE_COST = BUILDER.comment("Experience levels the first reforge of an item costs.")
            .translation("config.randomattributes.reforge_base_cost")
            .defineInRange("reforgeBaseCost", 5, 0, 100);
        REFORGE_COST_STEP = BUILDER.comment("Extra experience levels each completed reforge adds to the next one's price.")
            .translation("config.randomattributes.reforge_cost_step")
            .defineInRange("reforgeCostStep", 2, 0, 50);
        REFORGE_MAX_COST = BUILDER.comment("Hard cap on the reforge price in experience levels.")
            .translation("config.randomattributes.reforge_max_cost")
            .defineInRange("reforgeMaxCost", 30, 1, 200);
        BUILDER.pop();
        
        // The last section; its pop must come before build so the builder has no open section.
        BUILDER.push("Compatibility");
        ITEM_BLACKLIST = BUILDER.comment("Items that can never receive random attributes.")
            .translation("config.randomattributes.item_blacklist")
            .defineList("itemBlacklist", java.util.List.of(), obj -> obj instanceof String);
        EXTRA_WEAPONS = BUILDER.comment("Extra items to treat as weapons.")
            .translation("config.randomattributes.extra_weapons")
            .defineList("extraWeapons", java.util.List.of(), obj -> obj instanceof String);
        EXTRA_ARMOR = BUILDER.comment("Extra items to treat as armor or shields.")
            .translation("config.randomattributes.extra_armor")
            .defineList("extraArmor", java.util.List.of(), obj -> obj instanceof String);
        EXTRA_AXES = BUILDER.comment("Extra items to treat as axes.")
            .translation("config.randomattributes.extra_axes")
            .defineList("extraAxes", java.util.List.of(), obj -> obj instanceof String);
        EXTRA_TOOLS = BUILDER.comment("Extra items to treat as tools.")
            .translation("config.randomattributes.extra_tools")
            .defineList("extraTools", java.util.List.of(), obj -> obj instanceof String);
        BUILDER.pop();
        
        // Runs after all three pops, which is why every handle field is already assigned when SPEC
        // becomes visible.
        SPEC = BUILDER.build();
    }
}
