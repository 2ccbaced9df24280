/*
 * Adds reforge template sources to Just Enough Resources' dungeon registry: each listed structure,
 * plus ruined_portal, gets its own category that points at one of two randomattributes loot
 * tables. register is the only entry point. Any Throwable raised during registration is caught and
 * logged as a warning, so it never propagates to the caller.
 */
package com.alritor.randomattribute.compat;

import com.mojang.logging.LogUtils;

import jeresources.api.IDungeonRegistry;
import jeresources.api.IJERAPI;
import jeresources.compatibility.api.JERAPI;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

public final class RandomAttributesJerIntegration
{
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation COMMON_TABLE = ResourceLocation.fromNamespaceAndPath("randomattributes", "jer/structure_common");
    private static final ResourceLocation RUINED_PORTAL_TABLE = ResourceLocation.fromNamespaceAndPath("randomattributes", "jer/ruined_portal");
    /**
     * Every name here becomes a category suffix and a translation-key suffix, and all of them
     * share COMMON_TABLE.
     */
    private static final String[] COMMON_STRUCTURES = {
            "desert_pyramid", "jungle_temple", "simple_dungeon", "igloo",
            "stronghold_corridor", "stronghold_library", "stronghold_crossing",
            "woodland_mansion", "buried_treasure", "pillager_outpost",
            "nether_fortress", "bastion_treasure", "bastion_other",
            "bastion_bridge", "bastion_hoglin_stable", "ancient_city", "bonus_chest"
    };

    private RandomAttributesJerIntegration()
    {
    }

    public static void register()
    {
        try
        {
            IJERAPI api = JERAPI.getInstance();
            IDungeonRegistry dungeon = api.getDungeonRegistry();

            for (String structure : COMMON_STRUCTURES)
            {
                registerSource(dungeon, structure, COMMON_TABLE);
            }

            registerSource(dungeon, "ruined_portal", RUINED_PORTAL_TABLE);
            // With the 17 common structures plus the ruined portal, this logs 18. An exception
            // partway through skips this line, and any categories already added stay registered.
            LOGGER.info("Registered {} reforge template chest sources with JER", COMMON_STRUCTURES.length + 1);
        }
        catch (Throwable t)
        {
            LOGGER.warn("Could not register reforge template sources with JER", t);
        }
    }

    private static void registerSource(IDungeonRegistry dungeon, String structure, ResourceLocation table)
    {
        // For "igloo", the category is "randomattributes:reforge_template/igloo" and the display
        // key is "jer.randomattributes.structure.igloo". The chest table is then attached to that
        // same category string.
        String category = "randomattributes:reforge_template/" + structure;
        dungeon.registerCategory(category, "jer.randomattributes.structure." + structure);
        dungeon.registerChest(category, table);
    }
}
