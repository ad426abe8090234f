/*
 * Stand-in for Fabric Loader's implementation, not the real class: finds the mods from their fabric.mod.json on the
 * class path and starts their client entrypoints.
 */
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The mods: the built-in {@code minecraft} and {@code fabricloader}, then every mod whose {@code fabric.mod.json} is on
 * the class path (the first of an id wins).
 */
public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    /**
     * This stub uses a fixed version string, while the real Fabric Loader reports the version of
     * the loader that is running.
     */
    public static final String LOADER_VERSION = "0.16.14";

    private final Map<String, Mod> mods = new LinkedHashMap<>();
    private final Map<Path, FileSystem> jars = new HashMap<>();

    private FabricLoaderImpl() {
    }

    /** Finds the mods the class loader can see; the game's own root is where {@code net/minecraft/class_310.class} is. */
    public void load(ClassLoader classLoader) throws IOException {
        String game = "net/minecraft/class_310.class";
        // The Minecraft version is fixed here, while the real loader reads it from the game. The
        // real loader also lists a built-in java mod, which this stub leaves out.
        add(new Mod("minecraft", "Minecraft", "1.20.1", List.of(rootOf(classLoader.getResource(game), game)), List.of()));
        // The loader ships no files a mod would look for.
        add(new Mod("fabricloader", "Fabric Loader", LOADER_VERSION, List.of(), List.of()));
        for (URL url : Collections.list(classLoader.getResources("fabric.mod.json"))) {
            JsonObject json;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
            String id = json.get("id").getAsString();
            String name = json.has("name") ? json.get("name").getAsString() : id;
            List<String> client = new ArrayList<>();
            JsonObject entrypoints = json.getAsJsonObject("entrypoints");
            JsonArray declared = entrypoints == null ? null : entrypoints.getAsJsonArray("client");
            for (JsonElement entry : declared == null ? new JsonArray() : declared) {
                client.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
            add(new Mod(id, name, json.get("version").getAsString(), List.of(rootOf(url, "fabric.mod.json")), client));
        }
    }

    private void add(Mod mod) {
        mods.putIfAbsent(mod.id, mod);
    }

    /** Creates each mod's {@code client} entrypoint classes and calls {@code onInitializeClient()}, mod by mod. */
    public void invokeClientEntrypoints(ClassLoader classLoader) {
        for (Mod mod : mods.values()) {
            for (String className : mod.clientEntrypoints) {
                try {
                    // This stub only creates the class through its no-argument constructor. The
                    // real loader's default adapter also accepts Class::member references to
                    // static fields and methods.
                    Object entrypoint = Class.forName(className, true, classLoader).getConstructor().newInstance();
                    ((ClientModInitializer) entrypoint).onInitializeClient();
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not start entrypoint " + className + " of " + mod.id, exception);
                }
            }
        }
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return List.copyOf(mods.values());
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** The root a class-path file was found in: its folder, or the root of its jar. */
    private Path rootOf(URL url, String file) throws IOException {
        try {
            if (url.getProtocol().equals("jar")) {
                String path = url.getPath();
                Path jar = Path.of(URI.create(path.substring(0, path.indexOf("!/"))));
                FileSystem fileSystem = jars.get(jar);
                if (fileSystem == null) {
                    fileSystem = FileSystems.newFileSystem(jar, (ClassLoader) null);
                    jars.put(jar, fileSystem);
                }
                return fileSystem.getPath("/");
            }
            Path path = Path.of(url.toURI());
            for (int depth = file.split("/").length; depth > 0; depth--) {
                path = path.getParent();
            }
            return path;
        } catch (URISyntaxException exception) {
            throw new IOException("Bad class path entry " + url, exception);
        }
    }

    private static final class Mod implements ModContainer, ModMetadata {
        private final String id;
        private final String name;
        private final String version;
        private final List<Path> roots;
        private final List<String> clientEntrypoints;

        Mod(String id, String name, String version, List<Path> roots, List<String> clientEntrypoints) {
            this.id = id;
            this.name = name;
            this.version = version;
            this.roots = roots;
            this.clientEntrypoints = clientEntrypoints;
        }

        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public List<Path> getRootPaths() {
            return roots;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Version getVersion() {
            return () -> version;
        }
    }
}
