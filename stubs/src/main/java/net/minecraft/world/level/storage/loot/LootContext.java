// Stand-in for Minecraft 1.21.1's LootContext, with NeoForge's queried loot table id.
package net.minecraft.world.level.storage.loot;

import java.util.Random;

import net.minecraft.resources.ResourceLocation;

public class LootContext {
    private final ResourceLocation queriedLootTableId;
    /**
     * This is a java.util.Random, where Minecraft's context gives a RandomSource.
     */
    private final Random random;

    public LootContext(ResourceLocation queriedLootTableId, Random random) {
        this.queriedLootTableId = queriedLootTableId;
        this.random = random;
    }

    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId;
    }

    public Random getRandom() {
        return random;
    }
}
