// Stand-in for Minecraft 1.21.1's ServerPlayerGameMode: breaking a block posts BreakEvent, then the
// block's drops and experience through BlockDropsEvent, as NeoForge does.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state == null || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled())
            return false;
        level.removeBlock(pos);
        List<ItemEntity> drops = new ArrayList<>();
        // Always exactly one stack of the block's drop item here, where the game rolls the block's
        // loot table for the tool used.
        drops.add(new ItemEntity(level, pos, new ItemStack(state.getBlock().getDrop())));
        BlockDropsEvent event = new BlockDropsEvent(level, pos, state, drops, player, player.getMainHandItem());
        event.setDroppedExperience(state.getBlock().getExperience());
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
            event.getDrops().forEach(level::addFreshEntity);
            level.droppedExperience += event.getDroppedExperience();
        }
        return true;
    }
}
