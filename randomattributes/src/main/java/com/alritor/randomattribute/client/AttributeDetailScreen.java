package com.alritor.randomattribute.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.alritor.oclelib.util.OcleItemData;
import com.alritor.randomattribute.RandomAttributes;
import com.alritor.randomattribute.net.ReforgePayload;
import com.alritor.randomattribute.reload.DeedCategory;
import com.alritor.randomattribute.util.RandomAttributeUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Detail screen for a rolled item: the item spins large in a panel above a
 * list of its stored attributes with their values, plus the item's level or
 * attunement and its dominant deed. Rows wider than the panel scroll sideways;
 * hovering one shows its description in the footer, where the generic hint
 * sits otherwise. When opened for a player inventory slot, a left-click on a
 * row asks the server to reforge that attribute, and the screen re-syncs each
 * frame against the stack currently in that slot, closing if it is gone or no
 * longer rolled.
 */
public class AttributeDetailScreen extends Screen {

    /**
     * Background image blitted at the panel's origin, sized PANEL_W by PANEL_H.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "randomattributes", "textures/gui/attribute_detail.png");

    private static final int PANEL_W = 220;
    private static final int PANEL_H = 232;
    private static final int MODEL_CENTER_DY = 80;
    private static final int LIST_TOP_DY = 128;
    private static final int ROW_HEIGHT = 13;

    /**
     * ARGB with alpha 0xCC, so the world stays faintly visible behind the panel.
     */
    private static final int COLOR_DIM = 0xCC07070D;
    private static final int COLOR_TEXT = 0xFFE9ECF3;
    private static final int COLOR_SUBTLE = 0xFF9197A6;
    private static final int COLOR_DESC = 0xFFB7BDCC;

    private record Row(Component name, Component value, int color, Component description) {}

    /**
     * Not final: replaced by a copy of the live slot's stack whenever the two stop matching.
     */
    private ItemStack stack;
    /**
     * -1 when not opened from a player inventory slot; that disables the per-frame re-sync, the
     * reforge click and the cost line.
     */
    private final int inventoryIndex;
    /**
     * Shared clock for the intro scale, the spin and the scrolling names, so all three start
     * together when the screen is built.
     */
    private final long openTime = Util.getMillis();
    private final List<Row> rows = new ArrayList<>();

    private int panelX, panelY, listTop;
    /**
     * Recomputed on every render; mouseClicked acts on the value left by the last frame.
     */
    private int hovered = -1;

    public AttributeDetailScreen(ItemStack stack, int inventoryIndex) {
        super(stack.getHoverName());
        this.stack = stack;
        this.inventoryIndex = inventoryIndex;
    }

    @Override
    protected void init() {
        // init runs again on resize, so rows and panel position are rebuilt for the new window
        // size.
        buildRows();
        panelX = (width - PANEL_W) / 2;
        panelY = (height - PANEL_H) / 2;
        listTop = panelY + LIST_TOP_DY;
    }

    private void buildRows() {
        rows.clear();
        for (RandomAttributeUtil.ResolvedModifier resolved : RandomAttributeUtil.resolveStoredModifiers(
                RandomAttributeUtil.getStoredModifiers(stack))) {
            ResourceLocation attributeId = resolved.attributeId();
            Attribute attribute = resolved.attribute();
            double amount = resolved.amount();
            // Percentage rows format the raw amount; other rows use the vanilla tooltip value
            // instead.
            boolean percentage = RandomAttributeUtil.isPercentageDisplay(attributeId, resolved.operation());
            double display = RandomAttributeUtil.getVanillaTooltipValue(attributeId, amount, resolved.operation());
            String value = RandomAttributeUtil.formatSignedValue(RandomAttributes.FORMAT,
                    percentage ? amount : display, percentage);
            // Colour follows the sign of the raw amount, so a zero amount shows as positive.
            int color = amount >= 0 ? 0xFF6EA8FF : 0xFFFF6E6E;
            Component description = Component.translatable("desc.randomattributes."
                    + RandomAttributeUtil.basePath(attributeId));
            rows.add(new Row(Component.translatable(attribute.getDescriptionId()),
                    Component.literal(value), color, description));
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        // Rebind to the live stack in the snapshot's slot so changes made while
        // this screen is open show up; close if it is gone or no longer rolled.
        if (inventoryIndex >= 0 && minecraft != null && minecraft.player != null) {
            ItemStack current = minecraft.player.getInventory().getItem(inventoryIndex);
            // Returning straight after closing skips drawing the remainder of this frame.
            if (current.isEmpty() || !OcleItemData.getBoolean(current, RandomAttributes.NBT_PROCESSED)) {
                onClose();
                return;
            }
            // Copying keeps this screen from holding the live inventory object, so the next change
            // is still seen as a mismatch.
            if (!ItemStack.matches(stack, current)) {
                stack = current.copy();
                buildRows();
            }
        }

        // The dominant deed's colour (gold without one) tints the top rule and
        // the row highlight.
        DeedCategory deed = RandomAttributes.dominantDeed(stack);
        Integer deedColor = deed == null ? null : deed.color().getColor();
        // Alpha is forced to 0xFF whatever the deed colour carries; a deed whose colour has no RGB
        // value also falls back to gold.
        int accent = 0xFF000000 | ((deedColor != null ? deedColor : 0xFFC94D) & 0x00FFFFFF);

        g.fill(0, 0, width, height, COLOR_DIM);
        int centerX = panelX + PANEL_W / 2;
        g.blit(TEXTURE, panelX, panelY, 0, 0, PANEL_W, PANEL_H);
        g.fill(panelX + 8, panelY + 2, panelX + PANEL_W - 8, panelY + 4, accent);

        g.drawCenteredString(font, stack.getHoverName(), centerX, panelY + 11, COLOR_TEXT);
        g.drawCenteredString(font, subtitle(deed), centerX, panelY + 24, COLOR_SUBTLE);

        float seconds = (Util.getMillis() - openTime) / 1000.0f;
        renderSpinningItem(g, centerX, panelY + MODEL_CENTER_DY, seconds);

        hovered = -1;
        for (int index = 0; index < rows.size(); index++) {
            int rowY = listTop + index * ROW_HEIGHT;
            // The hit box runs from rowY - 2 up to rowY + 11, exclusive, so 13-pixel rows tile
            // with no gap or overlap.
            boolean hoveredRow = mouseX >= panelX + 6 && mouseX <= panelX + PANEL_W - 6
                    && mouseY >= rowY - 2 && mouseY < rowY + ROW_HEIGHT - 2;
            if (hoveredRow) {
                hovered = index;
                // Same hue as the accent at alpha 0x22, giving a faint wash with a solid 1-pixel
                // bar at the left edge.
                g.fill(panelX + 8, rowY - 2, panelX + PANEL_W - 8, rowY + ROW_HEIGHT - 3, 0x22000000 | (accent & 0x00FFFFFF));
                g.fill(panelX + 8, rowY - 2, panelX + 9, rowY + ROW_HEIGHT - 3, accent);
            }
            Row row = rows.get(index);
            // Values are right-aligned 14 pixels inside the panel; the name gets whatever is left,
            // minus a 6-pixel gap.
            int valueX = panelX + PANEL_W - 14 - font.width(row.value());
            drawScrollingLeft(g, row.name(), panelX + 14, valueX - 6, rowY, row.color());
            g.drawString(font, row.value(), valueX, rowY, row.color(), false);
        }

        // The hovered attribute's description takes the footer where the
        // generic hint normally sits.
        int footerY = panelY + PANEL_H - 28;
        if (hovered >= 0) {
            int lineY = footerY - 2;
            // Wraps to 192 pixels at 10 pixels per line, so the reforge line below moves down as
            // descriptions get longer.
            for (FormattedCharSequence line : font.split(rows.get(hovered).description(), PANEL_W - 28)) {
                g.drawCenteredString(font, line, centerX, lineY, COLOR_DESC);
                lineY += 10;
            }
            if (inventoryIndex >= 0) {
                g.drawCenteredString(font, Component.translatable("screen.randomattributes.detail.reforge",
                                RandomAttributes.getReforgeCost(stack)).withStyle(ChatFormatting.GOLD),
                        centerX, lineY, 0xFFFFC94D);
            }
        } else {
            g.drawCenteredString(font, Component.translatable("screen.randomattributes.detail.hint"),
                    centerX, footerY, 0xFF6E727E);
        }
    }

    /**
     * Draws an attribute name too wide for its row sliding back and forth
     * (ease-in-out), clipped to the free space between the row's left edge and
     * the value.
     */
    private void drawScrollingLeft(GuiGraphics g, Component name, int left, int right, int rowY, int color) {
        int textWidth = font.width(name);
        int span = right - left;
        if (textWidth <= span) {
            g.drawString(font, name, left, rowY, color, false);
            return;
        }
        // Example: a name 30 pixels too wide scrolls with a period of max(15, 3) = 15 seconds;
        // anything 6 pixels or less over uses the 3-second floor.
        int overflow = textWidth - span;
        double seconds = (Util.getMillis() - openTime) / 1000.0;
        double period = Math.max(overflow * 0.5, 3.0);
        // Phase stays within 0 to 1 and starts at 1, so the name opens fully shifted with its end
        // showing, then eases back.
        double phase = Math.sin((Math.PI / 2) * Math.cos(2 * Math.PI * seconds / period)) / 2 + 0.5;
        int offset = (int) Math.round(phase * overflow);
        // The clip spans rowY - 1 to rowY + 10, enough for a single line of the font.
        g.enableScissor(left, rowY - 1, right, rowY + 10);
        g.drawString(font, name, left - offset, rowY, color, false);
        g.disableScissor();
    }

    private Component subtitle(@Nullable DeedCategory deed) {
        boolean attuned = OcleItemData.getBoolean(stack, RandomAttributes.NBT_ATTUNED);
        int level = OcleItemData.getInt(stack, RandomAttributes.NBT_ITEM_LEVEL);
        Component progress = attuned
                ? Component.translatable("tooltip.randomattributes.attuned").withStyle(ChatFormatting.GOLD)
                : Component.translatable("tooltip.randomattributes.detail_level", level);
        Component deedPart = deed == null
                ? Component.empty()
                : Component.literal("  " + deed.symbol() + " ").withStyle(deed.color())
                .append(Component.translatable("tooltip.randomattributes.deed." + deed.key()));
        return Component.empty().append(progress).append(deedPart);
    }

    /**
     * Renders the item large, easing its scale in over the first 0.4 seconds
     * and spinning it continuously around the vertical axis. Lighting is
     * switched to the 3D item setup for the draw and back to flat afterwards.
     */
    private void renderSpinningItem(GuiGraphics g, int cx, int cy, float seconds) {
        float introDuration = 0.4f;
        // Cubic ease-out: at 0.2 seconds eased is 0.5, eased3 is 0.875 and the scale is 8 + 44 *
        // 0.875 = 46.5.
        float eased = Math.min(1.0f, seconds / introDuration);
        float eased3 = 1.0f - ((1.0f - eased) * (1.0f - eased) * (1.0f - eased));
        float scale = 8.0f + (44.0f * eased3);
        // 22 degrees per second, roughly 16.4 seconds per full turn.
        float angle = seconds * 22.0f;

        // Pending 2D draws are flushed first so they are not drawn under the 3D item lighting.
        g.flush();
        Lighting.setupFor3DItems();
        PoseStack pose = g.pose();
        pose.pushPose();
        // The z offset of 240 lifts the model in front of the panel and text already drawn.
        pose.translate(cx, cy, 240.0);
        // Y is negated because GUI y grows downward while model y grows upward.
        pose.scale(scale, -scale, scale);
        // Lean slightly toward the player so the spin reads as 3D rather than flat.
        pose.mulPose(Axis.XP.rotationDegrees(18.0f));
        pose.mulPose(Axis.YP.rotationDegrees(angle));
        MultiBufferSource.BufferSource buffer = g.bufferSource();
        minecraft.getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY, pose, buffer, minecraft.level, 0);
        // The batch is ended while 3D lighting is still active, before the flat setup is restored.
        buffer.endBatch();
        pose.popPose();
        Lighting.setupForFlatItems();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && hovered >= 0 && inventoryIndex >= 0) {
            // The row index is the position in the list built by buildRows, which keeps the order
            // of resolveStoredModifiers.
            PacketDistributor.sendToServer(new ReforgePayload(inventoryIndex, hovered));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The same key that opens the screen also closes it.
        if (ModKeybinds.OPEN_DETAILS.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
