// Stand-in for Minecraft 1.21.1's BrushItem.
package net.minecraft.world.item;

public class BrushItem extends Item {
    public BrushItem(Properties properties) {
        super(properties);
    }
}
