// Stand-in for Minecraft 1.21.1's KeyMapping: bound key, clicks counted while pressed, held state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public Component getTranslatedKeyMessage() {
        return Component.translatable("key.keyboard." + key.getValue());
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode != InputConstants.UNKNOWN.getValue() && key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        // A click is counted on each press here, unlike Minecraft, whose setDown only sets the
        // state and counts clicks in click.
        if (down && !isDown)
            clickCount++;
        isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0)
            return false;
        clickCount--;
        return true;
    }
}
