// Stand-in for Minecraft 1.21.1's Blocks: the blocks the stand-in world holds, with their drops.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Items;

public final class Blocks {
    public static final Block STONE = register("stone", new Block(() -> Items.COBBLESTONE, 0));
    public static final Block COBBLESTONE = register("cobblestone", new Block());
    public static final Block IRON_ORE = register("iron_ore", new Block(() -> Items.RAW_IRON, 0));
    /**
     * Diamond ore drops a fixed 5 experience here, where Minecraft's drops a random 3 to 7.
     */
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(() -> Items.DIAMOND, 5));
    public static final Block OAK_LOG = register("oak_log", new Block());
    public static final Block LAPIS_BLOCK = register("lapis_block", new Block());
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block());
    public static final Block IRON_BLOCK = register("iron_block", new Block());

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, name, block);
    }
}
