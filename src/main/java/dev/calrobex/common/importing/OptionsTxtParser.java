/*
 * Reads key binding lines from a game options file and turns them into StoredBinding records in
 * the WORLD context. The file is read only when no component of its absolute path is a symlink and
 * it is a non-empty regular file of at most MAX_FILE_BYTES. Otherwise the result is an empty list.
 */
package dev.calrobex.common.importing;

import dev.calrobex.common.context.InputContext;
import dev.calrobex.common.memory.StoredBinding;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OptionsTxtParser {
	public static final long MAX_FILE_BYTES = 2L * 1024L * 1024L;
	private static final int MAX_LINES = 30_000;

	public List<StoredBinding> parse(Path optionsFile) throws IOException {
		Path file = optionsFile.toAbsolutePath().normalize();
		if (hasSymlinkComponent(file) || !Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) {
			return List.of();
		}
		long size = Files.size(file);
		if (size <= 0 || size > MAX_FILE_BYTES) return List.of();

		Map<String, String> keys = new LinkedHashMap<>();
		int count = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			// Lines past 30,000 are ignored, but the whole file has already been read into memory.
			if (++count > MAX_LINES) break;
			int separator = line.indexOf(':');
			if (separator < 0) continue;
			String option = line.substring(0, separator).trim();
			if (!option.startsWith("key_key.")) continue;
			// The "key_" prefix is stripped, so the option key_key.jump gives the action key.jump.
			String action = option.substring("key_".length());
			String key = line.substring(separator + 1).trim();
			// Actions in the key.calrobex. namespace are excluded. A repeated action overwrites
			// the earlier value but keeps its first insertion position.
			if (isAction(action) && isUsableKey(key) && !action.startsWith("key.calrobex.")) keys.put(action, key);
		}

		List<StoredBinding> result = new ArrayList<>(keys.size());
		keys.forEach((action, key) -> result.add(new StoredBinding(
			inferModId(action),
			action,
			"unknown",
			key,
			InputContext.WORLD
		)));
		return List.copyOf(result);
	}

	private static boolean isAction(String action) {
		return action.startsWith("key.") && action.length() <= 240 && !action.contains("\n");
	}

	private static boolean isUsableKey(String key) {
		return ImportedKeyName.isValid(key);
	}

	/**
	 * Takes the segment between the first and second dots: key.mymod.open gives mymod. key.jump
	 * has no second dot and key..x has an empty segment, so both give minecraft.
	 */
	static String inferModId(String action) {
		String rest = action.substring("key.".length());
		int separator = rest.indexOf('.');
		if (separator <= 0) return "minecraft";
		return rest.substring(0, separator);
	}

	private static boolean hasSymlinkComponent(Path path) {
		Path current = path.getRoot();
		// A path without a root counts as having a symlink, so parse rejects it.
		if (current == null) return true;
		for (Path part : path) {
			current = current.resolve(part);
			if (Files.isSymbolicLink(current)) return true;
		}
		return false;
	}
}
