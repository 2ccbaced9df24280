/*
 * Lists the guide topics that research notes unlock. Each topic holds the note item's path, the
 * entry's translation key, the advancement path under the modonomicon prefix, and the number of
 * notes needed. GuideProgression keys fragment counts by itemPath and grants advancementPath once
 * a count reaches requiredFragments.
 */
package com.alritor.randomattribute.guide;

import java.util.Objects;

import javax.annotation.Nonnull;

public enum GuideTopic {
    CATALYSTS("catalyst_note", "book.randomattributes.entry.catalysts.name", "find_catalyst", 2),
    SMITHING_TEMPLATE("smithing_template_note", "book.randomattributes.entry.smithing_template.name", "get_smithing_template", 2),
    SLOTS("slot_note", "book.randomattributes.entry.slots.name", "discover_slots", 2),
    LEVELING("leveling_note", "book.randomattributes.entry.leveling.name", "level_item", 2),
    MARTIAL("martial_note", "book.randomattributes.entry.martial.name", "discover_martial", 2),
    MAGIC("magic_note", "book.randomattributes.entry.magic.name", "discover_magic", 2),
    SURVIVAL("survival_note", "book.randomattributes.entry.survival.name", "discover_survival", 3),
    EXPLORATION("exploration_note", "book.randomattributes.entry.exploration.name", "discover_exploration", 2),
    /**
     * HARDCORE needs the most notes (4) and SURVIVAL needs 3; every other topic needs 2.
     */
    HARDCORE("hardcore_note", "book.randomattributes.entry.hardcore.name", "discover_hardcore", 4),
    CONFLICTS("conflict_note", "book.randomattributes.entry.conflicts.name", "discover_conflicts", 2),
    FATIGUE("fatigue_note", "book.randomattributes.entry.fatigue.name", "discover_fatigue", 2),
    ELITES("elite_note", "book.randomattributes.entry.elites.name", "kill_elite", 2);

    private final String itemPath;
    private final String entryNameKey;
    private final String advancementPath;
    private final int requiredFragments;

    GuideTopic(String itemPath, String entryNameKey, String advancementPath, int requiredFragments) {
        this.itemPath = itemPath;
        this.entryNameKey = entryNameKey;
        this.advancementPath = advancementPath;
        this.requiredFragments = requiredFragments;
    }

    public @Nonnull String itemPath() {
        return Objects.requireNonNull(itemPath);
    }

    public @Nonnull String entryNameKey() {
        return Objects.requireNonNull(entryNameKey);
    }

    public @Nonnull String advancementPath() {
        return Objects.requireNonNull(advancementPath);
    }

    public int requiredFragments() {
        return requiredFragments;
    }

    /**
     * Derived from the item path, e.g. CATALYSTS gives jei.randomattributes.info.catalyst_note.
     */
    public @Nonnull String jeiInfoKey() {
        return "jei.randomattributes.info." + itemPath;
    }
}
