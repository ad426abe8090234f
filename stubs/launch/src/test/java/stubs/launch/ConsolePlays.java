/*
 * Test support for the variants' console tests (shipped as this module's test jar): plays commands in a fresh game
 * stand-in and reads what it printed and wrote.
 */
package stubs.launch;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

public final class ConsolePlays {
    /** A line the console never gets: the lines after it are fed a second later (runtime toasts wait real time). */
    public static final String WAIT = "wait";

    private ConsolePlays() {
    }

    /**
     * Plays the commands (multi-line strings allowed) in a fresh game of the loader in the given directory, with
     * {@code user.home} at the given folder; fails on any "!" line of the console.
     */
    public static String play(String loader, Path home, Path gameDirectory, String... commands) throws Exception {
        List<String> chunks = List.of(String.join("\n", commands).split("\n" + WAIT + "\n"));
        Enumeration<InputStream> paced = new Enumeration<>() {
            private int next;

            @Override
            public boolean hasMoreElements() {
                return next < chunks.size();
            }

            @Override
            public InputStream nextElement() {
                try {
                    Thread.sleep(next > 0 ? 1000 : 0);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
                return new ByteArrayInputStream((chunks.get(next++) + "\n").getBytes(UTF_8));
            }
        };
        InputStream in = System.in;
        PrintStream out = System.out;
        String userHome = System.getProperty("user.home");
        ByteArrayOutputStream transcript = new ByteArrayOutputStream();
        System.setIn(new SequenceInputStream(paced));
        System.setOut(new PrintStream(transcript, true, UTF_8));
        System.setProperty("user.home", home.toString());
        try {
            Launcher.main(new String[] {loader, gameDirectory.toString()});
        } finally {
            System.setProperty("user.home", userHome);
            System.setOut(out);
            System.setIn(in);
        }
        String played = transcript.toString(UTF_8);
        assertTrue(played.lines().noneMatch(line -> line.startsWith("! ")), played);
        return played;
    }

    /** What each "show" printed, in order. */
    public static List<String> shows(String transcript) {
        return Stream.of(transcript.split("\n> ")).filter(block -> block.startsWith("show\n"))
                .map(block -> block.substring(5)).toList();
    }

    public static void inOrder(String text, String... parts) {
        int at = 0;
        for (String part : parts) {
            int found = text.indexOf(part, at);
            assertTrue(found >= 0, "\"" + part + "\" missing (in order) from:\n" + text);
            at = found + part.length();
        }
    }

    public static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    public static void assertOptions(Path gameDirectory, String... lines) throws IOException {
        List<String> saved = Files.readAllLines(gameDirectory.resolve("options.txt"));
        for (String line : lines) {
            assertTrue(saved.contains(line), line + " missing from " + saved);
        }
    }

    /** The global profile store under the given {@code user.home} (Linux data folder). */
    public static Path storeFile(Path home) {
        return home.resolve(".local/share/control-keybind/global-profiles.json");
    }

    public static JsonObject store(Path home) throws IOException {
        return JsonParser.parseString(Files.readString(storeFile(home))).getAsJsonObject();
    }
}
