// Stand-in for Minecraft 1.21.1's MinecraftServer: one level, its players, and the advancements of the
// loaded data. tickServer ticks every player once.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel();
    private final ServerAdvancementManager advancements = ServerAdvancementManager.load();
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public void tickServer() {
        for (ServerPlayer player : List.copyOf(players))
            player.tick();
    }
}
