// Stand-in for Minecraft 1.21.1's AbstractContainerScreen: the slot under the mouse is found when rendering.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            // Every slot can be hovered here; Minecraft's screen skips slots that are not active.
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17)
                hoveredSlot = slot;
        }
    }

    /** Where a slot is drawn on the screen, for a pointer to hover it. */
    public int getSlotScreenX(Slot slot) {
        return leftPos + slot.x;
    }

    public int getSlotScreenY(Slot slot) {
        return topPos + slot.y;
    }

    @Nullable
    public Slot getSlotUnderMouse() {
        return hoveredSlot;
    }
}
