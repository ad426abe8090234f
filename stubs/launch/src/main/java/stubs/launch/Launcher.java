/*
 * Stand-in, not the real thing: the start of a game with a loader, reduced to starting a game stand-in with its
 * console.
 */
package stubs.launch;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * {@code java -cp <class path> stubs.launch.Launcher <fabric|forge|neoforge> <game directory>} starts that loader's
 * game stand-in with the mods on the class path and reads console commands from standard input.
 */
public final class Launcher {
    private static final Map<String, String> GAMES = Map.of(
            "fabric", "stubs.fabric.FabricGame",
            "forge", "stubs.forge.ForgeGame",
            "neoforge", "stubs.neoforge.NeoForgeGame");

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2 || !GAMES.containsKey(args[0])) {
            System.err.println("usage: Launcher <fabric|forge|neoforge> <game directory>");
            System.exit(2);
        }
        run(args[0], Path.of(args[1]), new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Runs the given commands in a fresh game and returns everything printed meanwhile, logs included. */
    public static String run(String loader, Path gameDirectory, String commands) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream transcript = new ByteArrayOutputStream();
        System.setOut(new PrintStream(transcript, true, StandardCharsets.UTF_8));
        try {
            run(loader, gameDirectory, new BufferedReader(new StringReader(commands)));
        } finally {
            System.setOut(original);
        }
        return transcript.toString(StandardCharsets.UTF_8);
    }

    private static void run(String loader, Path gameDirectory, BufferedReader in) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        System.setProperty("org.slf4j.simpleLogger.showShortLogName", "true");
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        try (GameClassLoader classLoader = new GameClassLoader(classPath())) {
            thread.setContextClassLoader(classLoader);
            Class.forName(Console.class.getName(), true, classLoader)
                    .getMethod("run", String.class, String.class, Path.class, BufferedReader.class, PrintStream.class)
                    .invoke(null, loader, GAMES.get(loader), gameDirectory, in, System.out);
        } catch (InvocationTargetException exception) {
            throw exception.getCause() instanceof Exception cause ? cause : exception;
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    private static URL[] classPath() throws MalformedURLException {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isBlank()) {
                urls.add(Path.of(entry).toUri().toURL());
            }
        }
        return urls.toArray(URL[]::new);
    }
}
