/*
 * Lists, for each kind of equipment, the attribute base paths it may carry. allows is an exact
 * lookup on the bare name, so callers must pass the segment after the last dot, as
 * RandomAttributeUtil.basePath produces, rather than a full id. NONE permits nothing.
 */
package com.alritor.randomattribute.reload;

import java.util.Set;

/**
 * experience_boost and durability_retention appear in every type except NONE; any new type needs
 * them added explicitly if they should apply.
 */
public enum EquipmentType {
    WEAPON(Set.of(
            "attack_damage",
            "attack_speed",
            "critical_strike_chance",
            "life_steal",
            "armor_penetration",
            "adrenaline",
            "entity_interaction_range",
            "auto_smelt_chance",
            "luck",
            "experience_boost",
            "durability_retention"
    )),
    RANGED(Set.of(
            "projectile_damage",
            "draw_speed",
            "critical_strike_chance",
            "luck",
            "experience_boost",
            "durability_retention"
    )),
    TOOL(Set.of(
            "block_break_speed",
            "block_interaction_range",
            "auto_smelt_chance",
            "luck",
            "experience_boost",
            "durability_retention"
    )),
    /**
     * Includes all of TOOL and every WEAPON entry except life_steal.
     */
    MULTITOOL(Set.of(
            "attack_damage",
            "attack_speed",
            "critical_strike_chance",
            "armor_penetration",
            "adrenaline",
            "entity_interaction_range",
            "block_break_speed",
            "block_interaction_range",
            "auto_smelt_chance",
            "luck",
            "experience_boost",
            "durability_retention"
    )),
    SHIELD(Set.of(
            "armor",
            "armor_toughness",
            "knockback_resistance",
            "bulwark",
            "experience_boost",
            "durability_retention"
    )),
    ARMOR(Set.of(
            "armor",
            "armor_toughness",
            "max_health",
            "movement_speed",
            "knockback_resistance",
            "healing_bonus",
            "bulwark",
            "adrenaline",
            "water_movement_efficiency",
            "oxygen_bonus",
            "luck",
            "experience_boost",
            "durability_retention"
    )),
    /**
     * With an empty set, allows returns false for every path.
     */
    NONE(Set.of());

    /**
     * Set.of gives an unmodifiable set, so callers of legal() cannot change it, and a duplicate
     * name in any list would throw when the enum loads.
     */
    private final Set<String> legal;

    EquipmentType(Set<String> legal) {
        this.legal = legal;
    }

    public Set<String> legal() {
        return this.legal;
    }

    /**
     * Matching is case-sensitive and exact, so "Luck" or "minecraft:luck" return false.
     */
    public boolean allows(String attributePath) {
        return this.legal.contains(attributePath);
    }
}
