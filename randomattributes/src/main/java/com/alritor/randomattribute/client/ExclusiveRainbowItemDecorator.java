/*
 * Draws an animated rainbow outline and two moving sparkle marks over item stacks that
 * RandomAttributeUtil.shouldShowExclusiveRainbowGlint accepts, through one shared instance. The
 * phase is read from the clock on every call, so nothing is stored between frames. Each side and
 * each sparkle takes its own offset into the six-entry palette, which makes the colors appear to
 * rotate.
 */
package com.alritor.randomattribute.client;

import com.alritor.randomattribute.util.RandomAttributeUtil;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.IItemDecorator;

public final class ExclusiveRainbowItemDecorator implements IItemDecorator
{
    public static final ExclusiveRainbowItemDecorator INSTANCE = new ExclusiveRainbowItemDecorator();

    private static final int[] COLORS = {
            0xCCFF4D4D,
            0xCCFFB84D,
            0xCCFFFF66,
            0xCC5CFF7A,
            0xCC55D7FF,
            0xCCB76DFF
    };

    private ExclusiveRainbowItemDecorator()
    {
    }

    @Override
    public boolean render(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset)
    {
        // Stacks without the glint get nothing drawn.
        if (!RandomAttributeUtil.shouldShowExclusiveRainbowGlint(stack))
        {
            return false;
        }

        // The phase runs from 0 to 5 and steps every 90 ms, so one full color cycle takes 540 ms.
        int phase = (int) (System.currentTimeMillis() / 90L % COLORS.length);
        // The four calls sit on the top row, the bottom row (yOffset + 15), the left column and
        // the right column (xOffset + 15) of a 16-pixel slot.
        guiGraphics.m_280656_(xOffset, xOffset + 15, yOffset, color(phase));
        guiGraphics.m_280656_(xOffset, xOffset + 15, yOffset + 15, color(phase + 2));
        guiGraphics.m_280315_(xOffset, yOffset, yOffset + 15, color(phase + 4));
        guiGraphics.m_280315_(xOffset + 15, yOffset, yOffset + 15, color(phase + 1));

        // The sparkle moves two pixels per phase, for example from xOffset + 2 at phase 0 to
        // xOffset + 12 at phase 5.
        int sparkleX = xOffset + 2 + phase * 2;
        if (sparkleX > xOffset + 13)
        {
            sparkleX -= 12;
        }

        guiGraphics.m_280509_(sparkleX, yOffset + 1, sparkleX + 1, yOffset + 3, color(phase + 3));
        guiGraphics.m_280509_(xOffset + 13 - phase % 4, yOffset + 12, xOffset + 15 - phase % 4, yOffset + 13, color(phase + 5));
        return false;
    }

    private static int color(int index)
    {
        // floorMod wraps any offset into the palette, so phase 5 plus 5 gives index 4.
        return COLORS[Math.floorMod(index, COLORS.length)];
    }
}
