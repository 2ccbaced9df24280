// Stand-in for Minecraft 1.21.1's Level: blocks by position, entities, recipes, and sounds and dropped
// experience recorded so they can be read.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level {
    public final boolean isClientSide;
    private final RecipeManager recipeManager = new RecipeManager();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();
    public final List<PlayedSound> sounds = new ArrayList<>();
    /** Experience dropped as orbs in this level. */
    public int droppedExperience;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /**
     * This only records the sound and ignores the player and position, where Minecraft sends the
     * sound to nearby players other than that one.
     */
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(sound, source, volume, pitch));
    }

    /** Adds the entity unless a listener of EntityJoinLevelEvent cancels it. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled())
            return false;
        entities.add(entity);
        return true;
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    /**
     * An unset position gives null here, where Minecraft gives air's state instead.
     */
    @Nullable
    public BlockState getBlockState(BlockPos pos) {
        return blocks.get(pos);
    }

    public void removeBlock(BlockPos pos) {
        blocks.remove(pos);
    }

    public record PlayedSound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
