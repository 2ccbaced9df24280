// Stand-in for JER's JERAPI: one dungeon registry recording categories and their chest loot tables;
// loadPlugins hands it to the loaded mods' @JERPlugin classes, as JER does at start; getLoot reads what a
// category shows from the loot tables its chests name.
package jeresources.compatibility.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import jeresources.api.IDungeonRegistry;
import jeresources.api.IJERAPI;
import jeresources.api.IJERPlugin;
import jeresources.api.JERPlugin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.ClasspathResources;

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

    /**
     * The tables of a category's chests, read from the loot data on the class path
     * (data/NAMESPACE/loot_table/PATH.json): pools, rolls and weighted item entries. A table that is not
     * there gives nothing.
     */
    public List<LootTable> getLoot(String category) {
        List<LootTable> tables = new ArrayList<>();
        for (ResourceLocation id : chests.getOrDefault(category, List.of())) {
            URL file = JERAPI.class.getClassLoader().getResource("data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json");
            if (file == null)
                continue;
            LootTable.Builder table = LootTable.lootTable();
            try {
                for (JsonElement poolJson : ClasspathResources.readJson(file).getAsJsonArray("pools")) {
                    LootPool.Builder pool = LootPool.lootPool().setRolls(ConstantValue.exactly(poolJson.getAsJsonObject().get("rolls").getAsFloat()));
                    for (JsonElement entryJson : poolJson.getAsJsonObject().getAsJsonArray("entries")) {
                        JsonObject entry = entryJson.getAsJsonObject();
                        pool.add(LootItem.lootTableItem(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())))
                                .setWeight(entry.has("weight") ? entry.get("weight").getAsInt() : 1));
                    }
                    table.withPool(pool);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read the loot table " + id, e);
            }
            tables.add(table.build());
        }
        return tables;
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
