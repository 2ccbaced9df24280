// Stand-in for Minecraft 1.21.1's Minecraft (the client): window, options, keyboard, font, the open
// screen, and the player of a world joined on the integrated server, whose inventory is synced from the
// server player.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    private final Window window = new Window();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private ServerPlayer serverPlayer;

    public static Minecraft getInstance() {
        if (instance == null)
            instance = new Minecraft();
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null)
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Joins the world of the integrated server as the given server player. */
    public void joinWorld(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        this.level = new ClientLevel();
        this.player = new LocalPlayer(level);
        syncFromServer();
    }

    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    /** Copies the server player's inventory and levels to the client player. */
    public void syncFromServer() {
        if (player == null || serverPlayer == null)
            return;
        for (int slot = 0; slot < serverPlayer.getInventory().getContainerSize(); slot++)
            player.getInventory().setItem(slot, serverPlayer.getInventory().getItem(slot).copy());
        player.getInventory().selected = serverPlayer.getInventory().selected;
        player.experienceLevel = serverPlayer.experienceLevel;
        player.getAbilities().instabuild = serverPlayer.getAbilities().instabuild;
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
