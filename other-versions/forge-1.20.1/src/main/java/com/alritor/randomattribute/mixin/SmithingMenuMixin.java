/*
 * Takes over the smithing table whenever slot 0 holds RandomAttributeUtil.REFORGE_TEMPLATE.
 * createResult builds the output with RandomAttributeUtil.processSmithingReforge from the base in
 * slot 1 and the catalyst in slot 2. mayPickup gates taking that output on an XP cost, and onTake
 * charges the cost, clears reforge metadata and uses up one of each input. All three hooks return
 * without cancelling for any other template, and they share getExperienceCost so the check and the
 * charge use the same number.
 */
package com.alritor.randomattribute.mixin;

import com.alritor.randomattribute.config.ModConfig;
import com.alritor.randomattribute.util.RandomAttributeUtil;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SmithingMenu.class)
public abstract class SmithingMenuMixin extends ItemCombinerMenu {

    public SmithingMenuMixin(MenuType<?> type, int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(type, containerId, inventory, access);
    }

    /**
     * Cancelling after placing the output stops the vanilla createResult from replacing it.
     */
    @Inject(method = "createResult", at = @At("HEAD"), cancellable = true)
    private void randomattributes$createResult(CallbackInfo ci) {
        ItemStack template = this.f_39769_.m_8020_(0);
        if (template.m_41720_() != RandomAttributeUtil.REFORGE_TEMPLATE.get()) return;

        ItemStack base = this.f_39769_.m_8020_(1);
        ItemStack catalyst = this.f_39769_.m_8020_(2);
        ItemStack output = RandomAttributeUtil.processSmithingReforge(base, catalyst, this.f_39771_);
        this.f_39768_.m_6836_(0, output);
        this.m_38946_();
        ci.cancel();
    }

    @Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
    private void randomattributes$mayPickup(Player player, boolean hasStack, CallbackInfoReturnable<Boolean> cir) {
        ItemStack template = this.f_39769_.m_8020_(0);
        if (template.m_41720_() != RandomAttributeUtil.REFORGE_TEMPLATE.get()) return;

        ItemStack result = this.f_39768_.m_8020_(0);
        // With nothing in the result slot, taking is refused outright, before any cost is checked.
        if (result.m_41619_()) {
            cir.setReturnValue(false);
            return;
        }

        int cost = randomattributes$getExperienceCost(result, this.f_39769_.m_8020_(2));
        // Taking is allowed when the cost is 0 or less, when m_7500_ is true for the player, or
        // when f_36078_ reaches the cost. For example, with no stored cost, NORMAL with a cleanse
        // catalyst costs 2, so an f_36078_ of 1 is refused.
        cir.setReturnValue(cost <= 0 || player.m_7500_() || player.f_36078_ >= cost);
    }

    @Inject(method = "onTake", at = @At("HEAD"), cancellable = true)
    private void randomattributes$onTake(Player player, ItemStack result, CallbackInfo ci) {
        ItemStack template = this.f_39769_.m_8020_(0);
        ItemStack base = this.f_39769_.m_8020_(1);
        ItemStack catalyst = this.f_39769_.m_8020_(2);
        if (template.m_41720_() != RandomAttributeUtil.REFORGE_TEMPLATE.get()
                || base.m_41619_()
                || catalyst.m_41619_()) return;

        // Uses the result stack passed to onTake, so a cost stored on that stack takes priority
        // over the balance mode, just as in mayPickup.
        int cost = randomattributes$getExperienceCost(result, catalyst);
        // When m_7500_ is true, no XP is checked or taken. Otherwise a shortfall cancels the take
        // with nothing consumed, and only a positive cost is passed, negated, to m_6749_.
        if (!player.m_7500_()) {
            if (player.f_36078_ < cost) {
                ci.cancel();
                return;
            }
            if (cost > 0) {
                player.m_6749_(-cost);
            }
        }
        result.m_41678_(player.m_9236_(), player, result.m_41613_());
        this.f_39768_.m_58395_(player, List.of(template, base, catalyst));
        // Metadata is cleared from both the taken result and the player, after the recipe step and
        // before the inputs shrink.
        RandomAttributeUtil.clearSmithingResultMetadata(result);
        RandomAttributeUtil.clearSmithingResultMetadata(player);
        // Each of the three input slots, template included, loses exactly one item, whatever
        // counts the recipe itself would use.
        randomattributes$shrinkInputSlot(0);
        randomattributes$shrinkInputSlot(1);
        randomattributes$shrinkInputSlot(2);
        this.f_39770_.m_39292_((level, pos) -> level.m_46796_(1044, pos, 0));
        // Cancelling skips the target method's own body, so only the steps above run for a
        // reforge.
        ci.cancel();
    }

    /**
     * An int stored under RandomAttributes_XP_Cost on the result wins. Otherwise the catalyst item
     * selects awakenCost, cleanseCost or cursedCost from the current BalanceMode, which under
     * NORMAL gives 45, 2 or 30; any other catalyst costs 0.
     */
    private int randomattributes$getExperienceCost(ItemStack result, ItemStack catalyst) {
        if (result.m_41782_()) {
            CompoundTag tag = result.m_41783_();
            if (tag != null && tag.m_128441_("RandomAttributes_XP_Cost")) {
                return tag.m_128451_("RandomAttributes_XP_Cost");
            }
        }
        ModConfig.BalanceMode mode = ModConfig.BALANCE_MODE.get();
        if (catalyst.m_41720_() == Items.f_42735_) return mode.awakenCost;
        if (catalyst.m_41720_() == Items.f_41913_) return mode.cleanseCost;
        if (catalyst.m_41720_() == Items.f_42592_) return mode.cursedCost;
        return 0;
    }

    /**
     * Takes one from the stack and writes it back into the same slot, skipping any slot where
     * m_41619_ is true.
     */
    private void randomattributes$shrinkInputSlot(int index) {
        ItemStack stack = this.f_39769_.m_8020_(index);
        if (!stack.m_41619_()) {
            stack.m_41774_(1);
            this.f_39769_.m_6836_(index, stack);
        }
    }
}
