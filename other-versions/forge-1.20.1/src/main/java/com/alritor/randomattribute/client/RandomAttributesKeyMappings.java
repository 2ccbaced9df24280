/*
 * Registers the mod's key mappings on the client mod bus and answers two questions other code asks
 * about the reveal key: whether it is held and what it is called. REVEAL_ATTRIBUTES is set once
 * the registration event fires; OPEN_GUIDE stays null unless GuideME is loaded, so readers of
 * either field must handle null.
 */
package com.alritor.randomattribute.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.alritor.randomattribute.RandomAttributes;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = RandomAttributes.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RandomAttributesKeyMappings {

    public static final String CATEGORY = "key.categories.randomattributes";

    public static KeyMapping REVEAL_ATTRIBUTES;
    public static KeyMapping OPEN_GUIDE;

    private RandomAttributesKeyMappings() {
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Default: left shift.
        REVEAL_ATTRIBUTES = new KeyMapping(
                "key.randomattributes.reveal_attributes",
                KeyConflictContext.GUI,
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_LEFT_SHIFT,
                CATEGORY
        );
        event.register(REVEAL_ATTRIBUTES);

        // Only register the guide key when GuideME is present. Default: G.
        if (ModList.get().isLoaded("guideme")) {
            OPEN_GUIDE = new KeyMapping(
                    "key.randomattributes.open_guide",
                    KeyConflictContext.GUI,
                    InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_G,
                    CATEGORY
            );
            event.register(OPEN_GUIDE);
        }
    }

    public static boolean isRevealKeyDown() {
        KeyMapping binding = REVEAL_ATTRIBUTES;
        // Before registration, or when the mapping fails the m_90862_ check, the result falls back
        // to a Screen query; revealKeyName tests the same condition, so the shown label and the
        // checked key switch together.
        if (binding == null || binding.m_90862_()) {
            return Screen.m_96638_();
        }

        // The physical state is read from the GLFW window directly: keyboard keys with a code of
        // -1 are rejected before the query, mouse buttons count only when GLFW reports GLFW_PRESS,
        // and any other input type reads as not held.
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

    public static Component revealKeyName() {
        KeyMapping binding = REVEAL_ATTRIBUTES;
        if (binding == null || binding.m_90862_()) {
            return Component.m_237115_("key.keyboard.left.shift");
        }
        return binding.getKey().m_84875_();
    }
}
