/*
 * Registers a loot category with JER's dungeon registry for each listed structure, pointing it at
 * one of the mod's chest tables chosen by a percentage. The public register runs the whole list
 * inside one try block and logs success or a warning; the private overload builds the names for a
 * single structure.
 */
package com.alritor.randomattribute.compat;

import com.mojang.logging.LogUtils;
import com.alritor.randomattribute.RandomAttributes;

import jeresources.api.IDungeonRegistry;
import jeresources.compatibility.api.JERAPI;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

public final class RandomAttributesJerIntegration {

    private static final Logger LOGGER = LogUtils.getLogger();

    private RandomAttributesJerIntegration() {
    }

    public static void register() {
        // Any Throwable from the JER API, even partway through the list, stops the remaining
        // registrations and is logged as a warning; categories already registered stay registered.
        try {
            IDungeonRegistry dungeon = JERAPI.getInstance().getDungeonRegistry();
            register(dungeon, "simple_dungeon", 2);
            register(dungeon, "igloo", 2);
            register(dungeon, "desert_pyramid", 3);
            register(dungeon, "jungle_temple", 3);
            register(dungeon, "ruined_portal", 3);
            register(dungeon, "buried_treasure", 4);
            register(dungeon, "pillager_outpost", 4);
            register(dungeon, "stronghold_corridor", 5);
            register(dungeon, "stronghold_crossing", 5);
            register(dungeon, "nether_fortress", 5);
            register(dungeon, "bastion_other", 6);
            register(dungeon, "bastion_bridge", 6);
            register(dungeon, "bastion_hoglin_stable", 7);
            register(dungeon, "stronghold_library", 8);
            register(dungeon, "bastion_treasure", 10);
            register(dungeon, "woodland_mansion", 10);
            register(dungeon, "ancient_city", 12);
            LOGGER.info("Registered reforge template chest sources with JER");
        } catch (Throwable t) {
            LOGGER.warn("Could not register reforge template sources with JER", t);
        }
    }

    private static void register(IDungeonRegistry dungeon, String structure, int percent) {
        // The chest id depends only on percent, so structures with the same value share a table:
        // igloo and simple_dungeon, both 2, point at randomattributes:jer/c2, while the category
        // id stays per structure, here randomattributes:reforge_template/igloo.
        ResourceLocation chest = new ResourceLocation(RandomAttributes.MOD_NS, "jer/c" + percent);
        String category = "randomattributes:reforge_template/" + structure;
        dungeon.registerCategory(category, "jer.randomattributes.structure." + structure);
        dungeon.registerChest(category, chest);
    }
}
