// Stand-in for Minecraft 1.21.1's Block. Loot tables are out of the stand-in: a block names the item it
// drops when broken (itself when none) and the experience it drops.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    private final Supplier<? extends ItemLike> drop;
    private final int experience;
    private final BlockState defaultState = new BlockState(this);
    private Item item;

    public Block(Supplier<? extends ItemLike> drop, int experience) {
        this.drop = drop;
        this.experience = experience;
    }

    public Block() {
        this(null, 0);
    }

    public void setItem(Item item) {
        this.item = item;
    }

    @Override
    public Item asItem() {
        return item == null ? Items.AIR : item;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public ItemLike getDrop() {
        return drop == null ? this : drop.get();
    }

    public int getExperience() {
        return experience;
    }
}
