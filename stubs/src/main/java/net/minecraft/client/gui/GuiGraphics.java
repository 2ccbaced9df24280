// Stand-in for Minecraft 1.21.1's GuiGraphics: records the text and textures drawn, with their positions.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    public final List<DrawnText> texts = new ArrayList<>();
    public final List<ResourceLocation> textures = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    /**
     * flush, fill and the scissor calls do nothing in this stub, and blit only records its
     * texture, where Minecraft's GuiGraphics draws or clips.
     */
    public void flush() {
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        textures.add(texture);
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return draw(text.getString(), x, y, color, font);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        String string = text.getString();
        draw(string, centerX - font.width(string) / 2, y, color, font);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        draw(text.text(), centerX - font.width(text.text()) / 2, y, color, font);
    }

    private int draw(String text, int x, int y, int color, Font font) {
        texts.add(new DrawnText(text, x, y, color));
        return x + font.width(text);
    }

    public record DrawnText(String text, int x, int y, int color) {
    }
}
