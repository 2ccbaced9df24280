// Stand-in for Minecraft 1.21.1's ServerAdvancementManager: advancements loaded from the class path's
// data/NAMESPACE/advancement/PATH.json files, each with its criteria.
package net.minecraft.server;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.ClasspathResources;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();

    public static ServerAdvancementManager load() {
        ServerAdvancementManager manager = new ServerAdvancementManager();
        for (Map.Entry<String, URL> file : ClasspathResources.list("data/", ".json").entrySet()) {
            String[] parts = file.getKey().split("/", 4);
            if (parts.length < 4 || !parts[2].equals("advancement"))
                continue;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5));
            try {
                JsonObject json = ClasspathResources.readJson(file.getValue());
                // Keeps only the criterion names and drops parent, display, rewards and
                // requirements, unlike Minecraft.
                Advancement advancement = new Advancement(json.getAsJsonObject("criteria").keySet());
                manager.advancements.put(id, new AdvancementHolder(id, advancement));
            } catch (IOException e) {
                // A file that cannot be read throws here, while Minecraft logs the error and skips
                // that advancement.
                throw new IllegalStateException("Could not read advancement " + id, e);
            }
        }
        return manager;
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
