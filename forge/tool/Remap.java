import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Remaps Java sources written in Fabric's intermediary names into Forge's names, for the Forge build:
 * {@code java Remap.java <mappings> <sourceDir> <outDir>}.
 *
 * <p>The mapping file has one {@code intermediary forgeName} pair a line ({@code #} starts a comment): classes map to
 * their binary names ({@code class_3675 com.mojang.blaze3d.platform.InputConstants}, nested classes with {@code $}),
 * members to a plain name. Every {@code .java} file under the source folder is written to the same place under the
 * output folder with {@code net.minecraft.class_N[.class_M]} (imports and qualified names) replaced by the class's
 * qualified name, and each other {@code class_N}, {@code method_N} and {@code field_N} word by its simple or member
 * name. A token missing from the mappings stops the tool.
 */
public final class Remap {
    /**
     * The whole dotted chain is matched in one go so that only its last class is looked up; its
     * binary name already holds the outer classes. For example, net.minecraft.class_1.class_2
     * looks up class_2 alone.
     */
    private static final Pattern QUALIFIED = Pattern.compile("\\bnet\\.minecraft\\.((?:class_\\d+\\.)*class_\\d+)\\b");
    /**
     * The word boundaries keep names such as myclass_1 or class_1x from matching, since letters,
     * digits and underscores are word characters.
     */
    private static final Pattern TOKEN = Pattern.compile("\\b(?:class|method|field)_\\d+\\b");

    private Remap() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: java Remap.java <mappings> <sourceDir> <outDir>");
            System.exit(2);
        }
        Map<String, String> mappings = readMappings(Path.of(args[0]));
        Path sourceDir = Path.of(args[1]);
        Path outDir = Path.of(args[2]);
        List<Path> sources;
        try (Stream<Path> files = Files.walk(sourceDir)) {
            // Sorting fixes the processing order, so a missing mapping always names the same file
            // first.
            sources = files.filter(file -> file.toString().endsWith(".java")).sorted().toList();
        }
        for (Path source : sources) {
            String remapped;
            try {
                remapped = remap(Files.readString(source, StandardCharsets.UTF_8), mappings);
            } catch (IllegalArgumentException missing) {
                // This is not caught, so the tool stops here; files written for earlier sources
                // stay in the output folder.
                throw new IllegalStateException(source + ": " + missing.getMessage(), missing);
            }
            Path target = outDir.resolve(sourceDir.relativize(source).toString());
            Files.createDirectories(target.getParent());
            Files.writeString(target, remapped, StandardCharsets.UTF_8);
        }
        System.out.println("Remapped " + sources.size() + " source files from " + sourceDir + " to " + outDir);
    }

    static Map<String, String> readMappings(Path file) throws IOException {
        Map<String, String> mappings = new HashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            // Everything after the first # is dropped, so no name can contain #.
            String entry = line.contains("#") ? line.substring(0, line.indexOf('#')).strip() : line.strip();
            if (entry.isEmpty()) {
                continue;
            }
            String[] pair = entry.split("\\s+");
            // put returns the earlier value for a repeated intermediary name, so a repeat is
            // rejected even when both lines give the same target.
            if (pair.length != 2 || mappings.put(pair[0], pair[1]) != null) {
                throw new IllegalArgumentException("bad or repeated mapping line: " + line);
            }
        }
        return mappings;
    }

    static String remap(String text, Map<String, String> mappings) {
        // Qualified references (import lines among them): the innermost class's qualified source name.
        Matcher qualified = QUALIFIED.matcher(text);
        StringBuilder out = new StringBuilder();
        while (qualified.find()) {
            String[] chain = qualified.group(1).split("\\.");
            String binaryName = lookUp(mappings, chain[chain.length - 1]);
            // A binary name a.Outer$Inner becomes a.Outer.Inner. quoteReplacement keeps a $ or a
            // backslash from being read as a group reference.
            qualified.appendReplacement(out, Matcher.quoteReplacement(binaryName.replace('$', '.')));
        }
        qualified.appendTail(out);
        // Every other token: a class by its simple name (a nested one by its own, as in Outer.Inner), a member by name.
        Matcher token = TOKEN.matcher(out.toString());
        StringBuilder result = new StringBuilder();
        while (token.find()) {
            String name = lookUp(mappings, token.group());
            if (token.group().startsWith("class_")) {
                // Only class names are cut: com.mojang.blaze3d.platform.InputConstants becomes
                // InputConstants, and a.Outer$Inner becomes Inner. Member names are used whole.
                name = name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
            }
            token.appendReplacement(result, Matcher.quoteReplacement(name));
        }
        token.appendTail(result);
        return result.toString();
    }

    private static String lookUp(Map<String, String> mappings, String intermediary) {
        String name = mappings.get(intermediary);
        if (name == null) {
            throw new IllegalArgumentException("no mapping for " + intermediary);
        }
        return name;
    }
}
