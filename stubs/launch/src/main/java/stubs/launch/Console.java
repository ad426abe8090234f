/*
 * Stand-in, not the real thing: the loaders' launch (Mixin set-up) and the typed-command console that drives a
 * game stand-in.
 */
package stubs.launch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/** Runs inside a fresh {@link GameClassLoader}: sets up Mixin from the mods' metadata, starts the game, reads commands. */
public final class Console {
    private Console() {
    }

    public static void run(String loader, String gameClass, Path gameDirectory, BufferedReader in, PrintStream out)
            throws Exception {
        ClassLoader classLoader = Console.class.getClassLoader();
        MixinBootstrap.init();
        for (String config : mixinConfigs(loader, classLoader)) {
            Mixins.addConfiguration(config);
        }
        // The side is always set to client here, where the loaders set it from the environment
        // they actually run in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((StandInMixinService) MixinService.getService()).createTransformer();
        @SuppressWarnings("unchecked")
        Consumer<BiFunction<String, byte[], byte[]>> install = (Consumer<BiFunction<String, byte[], byte[]>>) classLoader;
        install.accept((name, bytes) -> transformer.transformClassBytes(name, name, bytes));

        Game game = (Game) Class.forName(gameClass, true, classLoader).getConstructor().newInstance();
        game.start(gameDirectory);
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String command = line.strip();
            if (command.isEmpty() || command.startsWith("#")) {
                continue;
            }
            out.println("> " + command);
            try {
                execute(game, command, out);
            } catch (RuntimeException | Error exception) {
                out.println("! " + exception);
                exception.printStackTrace(out);
            }
        }
    }

    private static void execute(Game game, String command, PrintStream out) {
        String[] words = command.split("\\s+");
        String rest = command.substring(words[0].length()).strip();
        List<String> modifiers = List.of(words).subList(Math.min(2, words.length), words.length);
        switch (words[0]) {
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) {
                    game.tick();
                }
            }
            case "screen" -> game.screen(rest);
            case "key" -> game.key(words[1].toLowerCase(Locale.ROOT), modifiers.contains("ctrl"),
                    modifiers.contains("shift"), modifiers.contains("alt"));
            case "mouse" -> game.mouse(Integer.parseInt(words[1]), modifiers.contains("ctrl"),
                    modifiers.contains("shift"), modifiers.contains("alt"));
            case "click" -> {
                if (!game.click(rest)) {
                    out.println("! nothing shown contains \"" + rest + "\"");
                }
            }
            case "type" -> game.type(rest);
            case "give" -> game.give(rest);
            case "show" -> game.show().forEach(out::println);
            default -> out.println("! unknown command: " + words[0]);
        }
    }

    /** The mixin configs the mods' metadata names, as the given loader reads them. */
    static List<String> mixinConfigs(String loader, ClassLoader classLoader) throws IOException {
        List<String> configs = new ArrayList<>();
        String metadata = switch (loader) {
            case "fabric" -> "fabric.mod.json";
            case "forge" -> "META-INF/mods.toml";
            default -> "META-INF/neoforge.mods.toml";
        };
        for (URL url : Collections.list(classLoader.getResources(metadata))) {
            String text;
            try (InputStream stream = url.openStream()) {
                text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (loader.equals("fabric")) {
                JsonElement mixins = JsonParser.parseString(text).getAsJsonObject().get("mixins");
                if (mixins != null) {
                    for (JsonElement entry : mixins.getAsJsonArray()) {
                        // Each entry is taken whatever its environment field says, whereas Fabric
                        // Loader skips an object entry whose environment does not match the
                        // running side.
                        configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
                    }
                }
                continue;
            }
            boolean inMixins = false;
            // This is a line scan, not a TOML parse as the loaders do: it reads only lines
            // starting with config inside a [[mixins]] table, and it takes the text between the
            // first and last double quote, so a value split over lines or written without quotes
            // is not read as the loaders would.
            for (String line : text.split("\\R")) {
                String trimmed = line.strip();
                if (trimmed.startsWith("[")) {
                    inMixins = trimmed.equals("[[mixins]]");
                } else if (inMixins && trimmed.startsWith("config")) {
                    configs.add(trimmed.substring(trimmed.indexOf('"') + 1, trimmed.lastIndexOf('"')));
                }
            }
        }
        return configs;
    }
}
