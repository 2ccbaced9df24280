// Stand-in for NeoForge 21.1's ModList: the mods the stand-in loader found, with the classes of each.
package net.neoforged.fml;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, List<Class<?>>> classesByMod = new LinkedHashMap<>();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return classesByMod.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public void addMod(String modId, List<Class<?>> classes) {
        classesByMod.put(modId, classes);
    }

    public void addContainer(ModContainer container) {
        containers.put(container.getModId(), container);
    }

    public List<String> getModIds() {
        return List.copyOf(classesByMod.keySet());
    }

    public List<ModContainer> getContainers() {
        return List.copyOf(containers.values());
    }

    /** The classes of every loaded mod that carry the annotation, as the loader's scan data tells. */
    public List<Class<?>> getAnnotatedClasses(Class<? extends Annotation> annotation) {
        List<Class<?>> found = new ArrayList<>();
        classesByMod.values().forEach(classes -> classes.stream().filter(c -> c.isAnnotationPresent(annotation)).forEach(found::add));
        return found;
    }
}
