// Stand-in for JER's IDungeonRegistry.
package jeresources.api;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

public interface IDungeonRegistry {
    boolean registerCategory(String category, String localization);

    void registerChest(String category, ResourceLocation lootTable);

    void registerChest(String category, ResourceKey<LootTable> lootTable);
}
