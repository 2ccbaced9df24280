// Stand-in for JER's JERAPI: one dungeon registry recording categories and their chest loot tables;
// loadPlugins hands it to the loaded mods' @JERPlugin classes, as JER does at start.
package jeresources.compatibility.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jeresources.api.IDungeonRegistry;
import jeresources.api.IJERAPI;
import jeresources.api.IJERPlugin;
import jeresources.api.JERPlugin;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.fml.ModList;

public final class JERAPI implements IJERAPI {
    private static final JERAPI INSTANCE = new JERAPI();
    /** Category id to its localized name. */
    public final Map<String, String> categories = new LinkedHashMap<>();
    /** Category id to the loot tables of its chests. */
    public final Map<String, List<ResourceLocation>> chests = new LinkedHashMap<>();
    private final IDungeonRegistry dungeonRegistry = new IDungeonRegistry() {
        public boolean registerCategory(String category, String localization) {
            return categories.putIfAbsent(category, localization) == null;
        }

        public void registerChest(String category, ResourceLocation lootTable) {
            if (!categories.containsKey(category))
                throw new IllegalArgumentException("Unknown dungeon category " + category);
            chests.computeIfAbsent(category, c -> new ArrayList<>()).add(lootTable);
        }

        public void registerChest(String category, ResourceKey<LootTable> lootTable) {
            registerChest(category, lootTable.location());
        }
    };

    private JERAPI() {
    }

    public static JERAPI getInstance() {
        return INSTANCE;
    }

    @Override
    public IDungeonRegistry getDungeonRegistry() {
        return dungeonRegistry;
    }

    public static void loadPlugins() {
        for (Class<?> pluginClass : ModList.get().getAnnotatedClasses(JERPlugin.class)) {
            try {
                ((IJERPlugin) pluginClass.getConstructor().newInstance()).receive(INSTANCE);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not start JER plugin " + pluginClass, e);
            }
        }
    }
}
