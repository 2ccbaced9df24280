// Part of the NeoForge stand-in's loader: lists the files under a folder of the class path, in
// directories and jars alike, as the loader's resource packs would, and reads one as JSON.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class ClasspathResources {
    private ClasspathResources() {
    }

    public static JsonObject readJson(URL file) throws IOException {
        try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Resource path to URL of each file below the folder (e.g. "data/"), ending with the suffix. */
    public static Map<String, URL> list(String folder, String suffix) {
        Map<String, URL> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = ClasspathResources.class.getClassLoader().getResources(folder);
            while (roots.hasMoreElements())
                list(roots.nextElement(), folder, suffix, found);
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not list " + folder, e);
        }
        return found;
    }

    public static void list(URL root, String folder, String suffix, Map<String, URL> found) throws IOException, URISyntaxException {
        if (root.getProtocol().equals("jar")) {
            JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
            String base = root.toString().substring(0, root.toString().indexOf("!/") + 2);
            for (JarEntry entry : jar.stream().toList()) {
                if (entry.getName().startsWith(folder) && entry.getName().endsWith(suffix) && !entry.isDirectory())
                    found.put(entry.getName(), new URL(base + entry.getName()));
            }
        } else {
            Path dir = Path.of(root.toURI());
            Path rootDir = dir;
            for (int i = 0; !folder.isEmpty() && i < Path.of(folder).getNameCount(); i++)
                rootDir = rootDir.getParent();
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : files.filter(Files::isRegularFile).toList()) {
                    String name = rootDir.relativize(file).toString().replace('\\', '/');
                    if (name.endsWith(suffix))
                        found.put(name, file.toUri().toURL());
                }
            }
        }
    }
}
