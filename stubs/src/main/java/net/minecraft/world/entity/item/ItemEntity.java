// Stand-in for Minecraft 1.21.1's ItemEntity.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;

    /**
     * Takes a block position; the game's constructor takes coordinates and gives the item a random
     * motion.
     */
    public ItemEntity(Level level, BlockPos pos, ItemStack item) {
        super(EntityType.ITEM, level);
        setPos(pos);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }
}
