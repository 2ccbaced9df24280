// Stand-in for NeoForge 21.1's ConfigurationScreen: lists the mod's configs by file name.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

/**
 * This stub only draws each config's type and file name as plain text, with no way to edit
 * anything, whereas NeoForge's configuration screen offers buttons that open each config and let
 * its values be edited.
 */
public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId()));
        this.container = container;
        this.parent = parent;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int y = 20;
        for (ModConfig config : container.getConfigs()) {
            graphics.drawString(font, Component.literal(config.type() + ": " + config.fileName()), 20, y, 0xFFFFFFFF, false);
            y += 12;
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
