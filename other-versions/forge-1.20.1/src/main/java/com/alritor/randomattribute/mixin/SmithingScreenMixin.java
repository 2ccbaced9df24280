/*
 * Adds a cost label and a conditional skip of the entity preview to the smithing screen's
 * background pass. After renderBg finishes, randomattributes$renderCost reads the stack at index 3
 * of f_97732_. If that stack's tag holds a positive "RandomAttributes_XP_Cost" integer, it draws
 * the number on a translucent box, coloured by whether the local player can pay it.
 * randomattributes$hideArmorStand takes the place of the renderEntityInInventory call inside
 * renderBg and drops it only while the index 0 stack is the reforge template.
 */
package com.alritor.randomattribute.mixin;

import com.alritor.randomattribute.util.RandomAttributeUtil;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.ItemCombinerScreen;
import net.minecraft.client.gui.screens.inventory.SmithingScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SmithingScreen.class)
public abstract class SmithingScreenMixin extends ItemCombinerScreen<SmithingMenu> {
    
    public SmithingScreenMixin(SmithingMenu pMenu, Inventory pPlayerInventory, Component pTitle, ResourceLocation pMenuResource) {
        super(pMenu, pPlayerInventory, pTitle, pMenuResource);
    }

    /**
     * Injecting at TAIL runs this after the rest of renderBg, so the box and text are painted over
     * the background instead of under it.
     */
    @Inject(method = "renderBg", at = @At("TAIL"))
    protected void randomattributes$renderCost(GuiGraphics pGuiGraphics, float pPartialTick, int pMouseX, int pMouseY, CallbackInfo ci) {
        // This is read again every frame, so the label follows the index 3 stack as it changes. A
        // stack with no tag, no key or a cost of zero or less draws nothing.
        ItemStack result = this.f_97732_.m_38853_(3).m_7993_();
        if (result.m_41782_()) {
            CompoundTag tag = result.m_41783_();
            if (tag != null && tag.m_128441_("RandomAttributes_XP_Cost")) {
                int cost = tag.m_128451_("RandomAttributes_XP_Cost");
                if (cost > 0) {
                    Player player = this.f_96541_.f_91074_;
                    int color = 8453920; // Default green
                    
                    // Red color check: Player isn't in creative and has less XP than the cost
                    if (player != null && !player.m_150110_().f_35937_ && player.f_36078_ < cost) {
                        // Example: a cost of 5 with f_36078_ at 3 and f_35937_ false gives red.
                        // With f_36078_ at 5, the strict less-than keeps it green. With a null
                        // player it also stays green.
                        color = 16736352; // Red
                    }

                    Component text = Component.m_237110_("container.repair.cost", new Object[]{cost});
                    int textWidth = this.f_96547_.m_92852_(text);
                    
                    // Centred over the screen, shifted right
                    int drawX = this.f_97735_ + (this.f_97726_ - textWidth) / 2 + 24;
                    int drawY = this.f_97736_ + 69;
                    
                    // Draw background rect and text
                    pGuiGraphics.m_280509_(drawX - 2, drawY - 2, drawX + textWidth + 2, drawY + 10, 1325400064);
                    pGuiGraphics.m_280430_(this.f_96547_, text, drawX, drawY, color);
                }
            }
        }
    }

    /**
     * Replaces that one call inside renderBg, so the parameters must match the target descriptor
     * in the same order.
     */
    @Redirect(
    method = "renderBg",
    at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/inventory/InventoryScreen;renderEntityInInventory(Lnet/minecraft/client/gui/GuiGraphics;IIILorg/joml/Quaternionf;Lorg/joml/Quaternionf;Lnet/minecraft/world/entity/LivingEntity;)V")
    )
private void randomattributes$hideArmorStand(
        GuiGraphics pGuiGraphics,
        int pX,
        int pY,
        int pScale,
        Quaternionf pPose,
        Quaternionf pCameraOrientation,
        LivingEntity pEntity
) {
    ItemStack template = this.f_97732_.m_38853_(0).m_7993_();

    // Hide armor stand for reforge template
    if (template.m_41720_() == RandomAttributeUtil.REFORGE_TEMPLATE.get()) {
        // Returning without calling through skips the preview for this frame only; a different
        // template brings it back on the next frame.
        return;
    }

    // Keep original rendering for other templates
    InventoryScreen.m_280432_(
            pGuiGraphics,
            pX, pY,
            pScale,
            pPose,
            pCameraOrientation,
            pEntity
    );
}
}
