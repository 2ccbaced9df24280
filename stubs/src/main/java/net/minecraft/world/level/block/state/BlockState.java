// Stand-in for Minecraft 1.21.1's BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * There is one state per block here, where Minecraft has a state for each set of property values.
 */
public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isInTag(tag, block);
    }
}
