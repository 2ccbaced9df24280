// Stand-in for NeoForge 21.1's GatherSkippedAttributeTooltipsEvent: modifier ids left out of a stack's tooltip.
package net.neoforged.neoforge.client.event;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.Event;

public class GatherSkippedAttributeTooltipsEvent extends Event {
    private final ItemStack stack;
    private final Player player;
    private final Set<ResourceLocation> skippedIds = new HashSet<>();

    /**
     * The flag and context arguments are dropped here, while NeoForge's event keeps its tooltip
     * context for listeners to read.
     */
    public GatherSkippedAttributeTooltipsEvent(ItemStack stack, @Nullable Player player, TooltipFlag flag, Item.TooltipContext context) {
        this.stack = stack;
        this.player = player;
    }

    public ItemStack getStack() {
        return stack;
    }

    @Nullable
    public Player getPlayer() {
        return player;
    }

    public void skipId(ResourceLocation id) {
        skippedIds.add(id);
    }

    /**
     * Only single ids are checked here; NeoForge's event can also skip whole slot groups or every
     * modifier at once.
     */
    public boolean isSkipped(ResourceLocation id) {
        return skippedIds.contains(id);
    }
}
