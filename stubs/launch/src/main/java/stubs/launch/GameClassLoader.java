/*
 * Stand-in, not the real thing: the launch class loader of a loader (Knot, ModLauncher, FML), reduced to what the
 * game stand-ins need.
 */
package stubs.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.jar.Manifest;

/**
 * Defines every class of the class path anew (so each run starts with clean static state, Mixin's included) and
 * passes game and mod classes through the Mixin transformer once it is installed. The game side reaches it only
 * through JDK types: {@link Consumer} installs the transformer, {@link Predicate} tells whether a class is loaded.
 */
public final class GameClassLoader extends URLClassLoader
        implements Consumer<BiFunction<String, byte[], byte[]>>, Predicate<String> {
    private static final List<String> UNTRANSFORMED = List.of("org.spongepowered.", "org.objectweb.", "com.google.",
            "org.slf4j.", "org.lwjgl.", "net.jodah.", "org.junit.", "org.apache.", "net.neoforged.bus.", "stubs.launch.");

    static {
        registerAsParallelCapable();
    }

    private volatile BiFunction<String, byte[], byte[]> transformer;

    public GameClassLoader(URL[] classPath) {
        super("game", classPath, ClassLoader.getPlatformClassLoader());
    }

    @Override
    public void accept(BiFunction<String, byte[], byte[]> mixinTransformer) {
        transformer = mixinTransformer;
    }

    @Override
    public boolean test(String className) {
        return findLoadedClass(className) != null;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        URL resource = findResource(name.replace('.', '/') + ".class");
        if (resource == null) {
            throw new ClassNotFoundException(name);
        }
        byte[] bytes;
        try (InputStream in = resource.openStream()) {
            bytes = in.readAllBytes();
            definePackageOf(name, resource);
        } catch (IOException exception) {
            throw new ClassNotFoundException(name, exception);
        }
        BiFunction<String, byte[], byte[]> active = transformer;
        if (active != null && UNTRANSFORMED.stream().noneMatch(name::startsWith)) {
            bytes = active.apply(name, bytes);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** Packages carry their jar's manifest, as with any class loader of jars (Mixin reads ASM's version there). */
    private void definePackageOf(String className, URL resource) throws IOException {
        int dot = className.lastIndexOf('.');
        String packageName = dot < 0 ? "" : className.substring(0, dot);
        if (dot < 0 || getDefinedPackage(packageName) != null) {
            return;
        }
        Manifest manifest = resource.openConnection() instanceof JarURLConnection jar ? jar.getManifest() : null;
        try {
            if (manifest != null) {
                definePackage(packageName, manifest, ((JarURLConnection) resource.openConnection()).getJarFileURL());
            } else {
                definePackage(packageName, null, null, null, null, null, null, null);
            }
        } catch (IllegalArgumentException alreadyDefined) {
            // another thread defined it first
        }
    }
}
