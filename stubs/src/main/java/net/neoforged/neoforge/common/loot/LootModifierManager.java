// Stand-in for NeoForge 21.1's LootModifierManager: reads data/neoforge/loot_modifiers/global_loot_modifiers.json
// from the class path, decodes each listed modifier with the codec registered under its "type", and applies
// them in order to generated loot.
package net.neoforged.neoforge.common.loot;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.fml.loading.ClasspathResources;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class LootModifierManager {
    private static LootModifierManager instance;
    private final List<IGlobalLootModifier> modifiers = new ArrayList<>();

    /**
     * The modifiers are read once and kept for the whole run, unlike NeoForge, which reloads them
     * from the data packs on each reload.
     */
    public static LootModifierManager get() {
        if (instance == null)
            instance = load();
        return instance;
    }

    private static LootModifierManager load() {
        LootModifierManager manager = new LootModifierManager();
        try {
            Enumeration<URL> lists = LootModifierManager.class.getClassLoader().getResources("data/neoforge/loot_modifiers/global_loot_modifiers.json");
            while (lists.hasMoreElements()) {
                // Every list found on the class path is appended, and its "replace" field is
                // ignored, unlike NeoForge, where a list with "replace" set to true clears the
                // entries gathered before it.
                for (JsonElement entry : ClasspathResources.readJson(lists.nextElement()).getAsJsonArray("entries")) {
                    ResourceLocation id = ResourceLocation.parse(entry.getAsString());
                    URL file = LootModifierManager.class.getClassLoader().getResource("data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json");
                    if (file == null)
                        throw new IllegalStateException("Missing loot modifier " + id);
                    JsonObject json = ClasspathResources.readJson(file);
                    MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(ResourceLocation.parse(json.get("type").getAsString()));
                    if (codec == null)
                        throw new IllegalStateException("Unknown loot modifier type in " + id);
                    manager.modifiers.add(codec.decodeJson(json));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the global loot modifiers", e);
        }
        return manager;
    }

    public ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> loot, LootContext context) {
        for (IGlobalLootModifier modifier : modifiers)
            loot = modifier.apply(loot, context);
        return loot;
    }
}
