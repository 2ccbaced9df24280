package com.alritor.randomattribute.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * Client keybindings, registered under their own category.
 */
public final class ModKeybinds {

    public static final String CATEGORY = "key.categories.randomattributes";

    /** Held to expand tooltips in full. */
    public static final KeyMapping EXPAND = new KeyMapping(
            "key.randomattributes.expand", InputConstants.KEY_LSHIFT, CATEGORY);

    /** Opens the detailed attribute window for the hovered or held item. */
    public static final KeyMapping OPEN_DETAILS = new KeyMapping(
            "key.randomattributes.open_details", InputConstants.KEY_V, CATEGORY);

    private ModKeybinds() {
    }

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(EXPAND);
        event.register(OPEN_DETAILS);
    }

    /**
     * True while the expand key is held. A bound keyboard key is polled
     * directly against the window; any other binding falls back to the
     * mapping's own state.
     */
    public static boolean isExpandDown() {
        InputConstants.Key key = EXPAND.getKey();
        // Only a bound keyboard key is polled; UNKNOWN means the mapping has no key assigned.
        if (key.getType() == InputConstants.Type.KEYSYM && key.getValue() != InputConstants.UNKNOWN.getValue()) {
            Window window = Minecraft.getInstance().getWindow();
            // Reads the physical key state from the window handle instead of the mapping's tracked
            // pressed flag.
            return InputConstants.isKeyDown(window.getWindow(), key.getValue());
        }
        // A mouse button or an unbound key: no window poll exists for it, so
        // report what the input state already knows.
        return EXPAND.isDown();
    }
}
