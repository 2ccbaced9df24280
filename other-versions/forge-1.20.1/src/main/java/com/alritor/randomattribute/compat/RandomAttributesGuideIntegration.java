package com.alritor.randomattribute.compat;

import com.mojang.blaze3d.platform.InputConstants;
import com.alritor.oclelib.util.OcleItemData;
import com.alritor.randomattribute.RandomAttributes;
import com.alritor.randomattribute.client.RandomAttributesKeyMappings;
import com.alritor.randomattribute.util.RandomAttributeUtil;

import guideme.Guide;
import guideme.Guides;
import guideme.PageAnchor;
import guideme.internal.GuideMEClient;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Opens the RandomAttributes guide page ({@link #ATTRIBUTES_PAGE}) through GuideME when the guide key
 * is pressed while hovering an item with processed attributes, and appends a tooltip hint telling the
 * player which key to press.
 *
 * <p>GuideME classes are referenced only from methods reached after the {@code guideme} soft-dep guard
 * that decides whether {@link #register()} is called.
 */
public final class RandomAttributesGuideIntegration {

    private static final ResourceLocation GUIDE_ID = new ResourceLocation(RandomAttributes.MOD_NS, "guide");
    private static final ResourceLocation ATTRIBUTES_PAGE = new ResourceLocation(RandomAttributes.MOD_NS, "attributes.md");

    // Player tick at which an attributed item was last hovered; the key press only opens the guide
    // while such an item is currently being hovered.
    private static int hoveredAttributedAtTick = -100;
    /**
     * Key state from the previous tick, for edge detection. Holding the key opens the guide once,
     * not every tick.
     */
    private static boolean wasKeyDown;

    private RandomAttributesGuideIntegration() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(RandomAttributesGuideIntegration::onTooltip);
        MinecraftForge.EVENT_BUS.addListener(RandomAttributesGuideIntegration::onClientTick);
    }

    private static void onTooltip(ItemTooltipEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.getEntity() != mc.f_91074_ || mc.f_91074_ == null || !mc.m_18695_()) {
            // Only tooltips for the local player on the client thread count.
            return;
        }
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_() || !OcleItemData.getBoolean(stack, RandomAttributeUtil.NBT_PROCESSED)) {
            return;
        }
        hoveredAttributedAtTick = mc.f_91074_.f_19797_;

        KeyMapping openGuide = RandomAttributesKeyMappings.OPEN_GUIDE;
        if (openGuide == null || openGuide.m_90862_()) {
            // Key not registered (guideme absent) or explicitly unbound by the user -- show no hint
            // rather than a prompt that can't be acted on at all.
            return;
        }
        // The key name is grey inside a dark-grey line so it stands out from the rest of the hint.
        event.getToolTip().add(Component.m_237110_("tooltip.randomattributes.open_guide_prompt",
                openGuide.getKey().m_84875_().m_6881_().m_130940_(ChatFormatting.GRAY))
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        KeyMapping openGuide = RandomAttributesKeyMappings.OPEN_GUIDE;
        Minecraft mc = Minecraft.m_91087_();
        if (openGuide == null || openGuide.m_90862_() || mc.f_91074_ == null) {
            // Cleared here so a key already held when the binding or player becomes available
            // again does not count as a fresh press.
            wasKeyDown = false;
            return;
        }

        boolean keyDown = isKeyDown(openGuide);
        boolean keyJustPressed = keyDown && !wasKeyDown;
        wasKeyDown = keyDown;

        // The tooltip event and this end-of-tick check can land on the same tick or one apart, so
        // a gap of 0 or 1 counts as hovering. The -100 start keeps this false until something
        // is hovered, and a negative gap (a new player entity's counter) never counts.
        int ticksSinceHover = mc.f_91074_.f_19797_ - hoveredAttributedAtTick;
        boolean hoveringRecently = ticksSinceHover >= 0 && ticksSinceHover <= 1;
        if (keyJustPressed && hoveringRecently) {
            openGuide();
        }
    }

    private static boolean isKeyDown(KeyMapping binding) {
        InputConstants.Key key = binding.getKey();
        long window = Minecraft.m_91087_().m_91268_().m_85439_();
        if (key.m_84868_() == InputConstants.Type.KEYSYM) {
            return key.m_84873_() != -1
                    && InputConstants.m_84830_(window, key.m_84873_());
        }
        if (key.m_84868_() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(window, key.m_84873_()) == GLFW.GLFW_PRESS;
        }
        return false;
    }

    private static void openGuide() {
        // GuideME failures are swallowed so they never break the client tick. An unknown guide id
        // simply does nothing.
        try {
            Guide guide = Guides.getById(GUIDE_ID);
            if (guide != null) {
                GuideMEClient.openGuideAtAnchor(guide, PageAnchor.page(ATTRIBUTES_PAGE));
            }
        } catch (Throwable ignored) {
        }
    }
}
