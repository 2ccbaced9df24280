// Stand-in for Minecraft 1.21.1's Language: en_us strings of every loaded namespace; unknown keys show as themselves.
package net.minecraft.locale;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;

import net.neoforged.fml.loading.ClasspathResources;

public class Language {
    /**
     * Empty until load runs, unlike Minecraft, whose default instance already holds its own en_us
     * strings.
     */
    private static Language instance = new Language(Map.of());
    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = strings;
    }

    public static Language getInstance() {
        return instance;
    }

    /** Loads assets/NAMESPACE/lang/en_us.json of each namespace from the class path. */
    public static void load(Iterable<String> namespaces) {
        Map<String, String> strings = new HashMap<>();
        for (String namespace : namespaces) {
            try {
                Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    JsonObject json = ClasspathResources.readJson(files.nextElement());
                    json.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
                }
            } catch (IOException e) {
                // A file that cannot be read throws here, while Minecraft logs it and skips it.
                throw new IllegalStateException("Could not read the language of " + namespace, e);
            }
        }
        instance = new Language(strings);
    }

    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return strings.containsKey(key);
    }
}
