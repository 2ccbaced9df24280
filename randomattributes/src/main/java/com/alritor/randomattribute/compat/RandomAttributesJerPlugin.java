/*
 * Hands Just Enough Resources one dungeon category and one chest loot table for each
 * ResearchLootSource constant, so those sources appear in its dungeon view.
 */
package com.alritor.randomattribute.compat;

import com.alritor.randomattribute.guide.ResearchLootSource;

import java.util.Objects;

import jeresources.api.IDungeonRegistry;
import jeresources.api.IJERAPI;
import jeresources.api.IJERPlugin;
import jeresources.api.JERPlugin;

import net.minecraft.network.chat.Component;

@JERPlugin
public final class RandomAttributesJerPlugin implements IJERPlugin {

    @Override
    public void receive(IJERAPI api) {
        IDungeonRegistry dungeonRegistry = api.getDungeonRegistry();

        for (ResearchLootSource source : ResearchLootSource.values()) {
            // The category name is translated to a plain string at registration time, so it stays
            // in whatever language is active at that moment.
            dungeonRegistry.registerCategory(source.categoryId(),
                    Component.translatable(Objects.requireNonNull(source.categoryNameKey())).getString());

            dungeonRegistry.registerChest(
                    source.categoryId(),
                    source.jerLootTableKey());
        }
    }
}
