package com.alritor.randomattribute;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * Starts the mod once per test JVM through the stand-in loader on the physical client, as the game
 * would, and gives each test a fresh server with one player joined from the client.
 */
public final class TestGame {
    private static boolean started;
    public final MinecraftServer server = new MinecraftServer();
    public final ServerPlayer player = new ServerPlayer(server, server.overworld());

    private TestGame() {
    }

    public static TestGame start() {
        if (!started) {
            started = true;
            ModLoader.launch(Dist.CLIENT);
        }
        TestGame game = new TestGame();
        Minecraft.getInstance().joinWorld(game.player);
        return game;
    }
}
