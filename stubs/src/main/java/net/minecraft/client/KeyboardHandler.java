// Stand-in for Minecraft 1.21.1's KeyboardHandler: a key event goes to the open screen (after NeoForge's
// ScreenEvent.KeyPressed.Pre) or, with no screen, to the key mappings; the window tracks held keys.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class KeyboardHandler {
    public static final int RELEASE = 0;
    public static final int PRESS = 1;
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        minecraft.getWindow().setKeyDown(key, action != RELEASE);
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (action != RELEASE && !NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scanCode, modifiers)).isCanceled())
                screen.keyPressed(key, scanCode, modifiers);
            return;
        }
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            if (mapping.matches(key, scanCode))
                mapping.setDown(action != RELEASE);
        }
    }
}
