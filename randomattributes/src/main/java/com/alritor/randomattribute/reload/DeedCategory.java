/*
 * Sorts attribute ids into four deed categories, each with a lowercase key, a chat colour and a
 * display symbol. classify cuts the id down to its last dot-separated segment with
 * RandomAttributeUtil.basePath and matches that against fixed name lists, so the namespace plays
 * no part.
 */
package com.alritor.randomattribute.reload;

import com.alritor.randomattribute.util.RandomAttributeUtil;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public enum DeedCategory {
    COMBAT("combat", ChatFormatting.RED, "\u2694"),
    RANGED("ranged", ChatFormatting.GREEN, "\u27B3"),
    MINING("mining", ChatFormatting.GOLD, "\u26CF"),
    DEFENSE("defense", ChatFormatting.AQUA, "\u26E8");

    private final String key;
    private final ChatFormatting color;
    private final String symbol;

    DeedCategory(String key, ChatFormatting color, String symbol) {
        this.key = key;
        this.color = color;
        this.symbol = symbol;
    }

    public String key() {
        return this.key;
    }

    /**
     * Builds the storage key from the lowercase key, so MINING gives "Deed_mining".
     */
    public String nbtKey() {
        return "Deed_" + this.key;
    }

    public ChatFormatting color() {
        return this.color;
    }

    public String symbol() {
        return this.symbol;
    }

    /**
     * Returns null for a null id and for any base path not listed, such as
     * entity_interaction_range or experience_boost, so callers must handle null. Only the last
     * segment counts, so "generic.life_steal" and a bare "life_steal" both map to COMBAT.
     */
    @Nullable
    public static DeedCategory classify(@Nullable ResourceLocation attributeId) {
        if (attributeId == null) return null;

        return switch (RandomAttributeUtil.basePath(attributeId)) {
            case "attack_damage", "attack_speed", "critical_strike_chance", "life_steal", "armor_penetration", "adrenaline" ->
                    COMBAT;

            case "projectile_damage", "draw_speed" -> RANGED;

            case "block_break_speed", "auto_smelt_chance", "luck", "block_interaction_range" -> MINING;

            case "armor", "armor_toughness", "max_health", "movement_speed", "knockback_resistance", "healing_bonus", "bulwark", "water_movement_efficiency", "oxygen_bonus" ->
                    DEFENSE;

            default -> null;
        };
    }
}
