/*
 * Rolls random attributes onto the crafting result after the vanilla slotChangedCraftingGrid
 * finishes. It returns early when level.f_46443_ is true or when m_41619_ is true for the result
 * in slot 0. Otherwise it hands the m_41777_ preview of that result to
 * RandomAttributeUtil.applyCraftingResultAttributes, and only when that returns true it writes the
 * preview into the result container, the menu's slot 0 and a set-slot packet for a ServerPlayer.
 */
package com.alritor.randomattribute.mixin;

import com.alritor.randomattribute.util.RandomAttributeUtil;

import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CraftingMenu.class)
public abstract class CraftingMenuMixin {

    /**
     * Injecting at TAIL means resultSlots already holds the vanilla result, so this hook only
     * decorates it and never chooses the recipe.
     */
    @Inject(method = "slotChangedCraftingGrid", at = @At("TAIL"))
    private static void randomattributes$showRolledCraftingResult(
            AbstractContainerMenu menu,
            Level level,
            Player player,
            CraftingContainer craftSlots,
            ResultContainer resultSlots,
            CallbackInfo ci) {
        if (level.f_46443_) return;

        ItemStack result = resultSlots.m_8020_(0);
        if (result.m_41619_()) return;

        ItemStack preview = result.m_41777_();
        // Working on the preview leaves the original result untouched when the util returns false.
        if (!RandomAttributeUtil.applyCraftingResultAttributes(preview)) return;

        resultSlots.m_6836_(0, preview);
        menu.m_150404_(0, preview);
        if (player instanceof ServerPlayer serverPlayer) {
            // The packet carries the menu's f_38840_ and m_182425_ values and slot 0, so the
            // client shows the rolled item in the result slot.
            serverPlayer.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(menu.f_38840_, menu.m_182425_(), 0, preview));
        }
    }
}
