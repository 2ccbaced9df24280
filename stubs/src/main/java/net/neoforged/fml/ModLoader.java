// The NeoForge stand-in's loader: finds the mods on the class path by their META-INF/neoforge.mods.toml,
// constructs each @Mod class with its mod bus and container, registers the @EventBusSubscriber classes,
// posts the registration events, loads the configs (config folder: system property "fml.configDir",
// default "config") and posts client setup, as the game does at start.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.ClasspathResources;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static boolean launched;

    private ModLoader() {
    }

    public static void launch(Dist dist) {
        if (launched)
            throw new IllegalStateException("The mods are loaded already");
        launched = true;
        FMLEnvironment.dist = dist;
        Bootstrap.bootStrap();
        try {
            discover();
        } catch (Exception e) {
            throw new IllegalStateException("Could not discover the mods", e);
        }
        Language.load(ModList.get().getModIds());

        for (String modId : ModList.get().getModIds())
            construct(modId, dist);

        for (Registry<?> registry : BuiltInRegistries.REGISTRY.values())
            postModBus(new RegisterEvent(registry));
        postModBus(new EntityAttributeModificationEvent());
        postModBus(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT)
            postModBus(new RegisterKeyMappingsEvent());

        // Every config loads here from this one folder at launch, whatever its type, where
        // NeoForge loads server configs per world when a server starts.
        Path configDir = Path.of(System.getProperty("fml.configDir", "config"));
        for (ModContainer container : ModList.get().getContainers()) {
            for (ModConfig config : container.getConfigs()) {
                try {
                    ((ModConfigSpec) config.spec()).load(configDir.resolve(config.fileName()));
                } catch (IOException e) {
                    throw new IllegalStateException("Could not load config " + config.fileName(), e);
                }
            }
        }

        if (dist == Dist.CLIENT) {
            for (ModContainer container : ModList.get().getContainers()) {
                // Each mod's queued work runs right after its own listeners, where NeoForge runs
                // queued setup work once every mod has handled the event.
                container.getEventBus().post(new FMLClientSetupEvent()).runQueuedWork();
            }
        }
    }

    private static <T extends Event & IModBusEvent> void postModBus(T event) {
        for (ModContainer container : ModList.get().getContainers())
            container.getEventBus().post(event);
    }

    private static void discover() throws Exception {
        Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources(MODS_TOML);
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            List<String> ids = new ArrayList<>();
            try (InputStream in = toml.openStream()) {
                Matcher matcher = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (matcher.find())
                    ids.add(matcher.group(1));
            }
            String text = toml.toString();
            URL root = new URL(text.substring(0, text.length() - MODS_TOML.length()));
            Map<String, URL> files = new TreeMap<>();
            ClasspathResources.list(root, "", ".class", files);
            List<Class<?>> classes = new ArrayList<>();
            for (String file : files.keySet()) {
                if (file.endsWith("module-info.class") || file.endsWith("package-info.class"))
                    continue;
                try {
                    classes.add(Class.forName(file.substring(0, file.length() - 6).replace('/', '.'), false, ModLoader.class.getClassLoader()));
                } catch (LinkageError | ClassNotFoundException ignored) {
                    // A class that needs something absent is skipped, as the loader's scan never loads it.
                }
            }
            for (int i = 0; i < ids.size(); i++)
                ModList.get().addMod(ids.get(i), i == 0 ? classes : List.of());
        }
    }

    private static void construct(String modId, Dist dist) {
        List<Class<?>> classes = ModList.get().getAnnotatedClasses(Mod.class).stream()
                .filter(c -> c.getAnnotation(Mod.class).value().equals(modId)).toList();
        if (classes.isEmpty())
            return;
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        ModList.get().addContainer(container);
        for (Class<?> modClass : classes) {
            try {
                // Nothing checks that there is exactly one public constructor, as NeoForge does,
                // and a class with none fails on the array index.
                Constructor<?> constructor = modClass.getConstructors()[0];
                Object[] args = new Object[constructor.getParameterCount()];
                Class<?>[] types = constructor.getParameterTypes();
                for (int i = 0; i < args.length; i++)
                    args[i] = types[i] == IEventBus.class ? modBus : types[i] == ModContainer.class ? container : dist;
                constructor.newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct mod " + modId, e);
            }
        }
        for (Class<?> subscriber : ModList.get().getAnnotatedClasses(EventBusSubscriber.class)) {
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            if (!annotation.modid().equals(modId) || !List.of(annotation.value()).contains(dist))
                continue;
            (annotation.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
        }
    }
}
