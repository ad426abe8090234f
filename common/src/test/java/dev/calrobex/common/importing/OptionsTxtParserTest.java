/*
 * Checks how OptionsTxtParser turns an options.txt file into stored bindings and which key names
 * ImportedKeyName accepts. The parser keeps only lines of the form key_<action>:<key> with a valid
 * key, trims spaces and derives a mod id from the action name.
 */
package dev.calrobex.common.importing;

import dev.calrobex.common.memory.StoredBinding;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class OptionsTxtParserTest {
    @TempDir
    Path dir;

    private final OptionsTxtParser parser = new OptionsTxtParser();

    @Test
    void keepsValidKeyLinesAndInfersTheModId() throws IOException {
        // In this file, version and fov lack the key_ prefix, and so does soundCategory_key.x.
        // Drop is unbound and broken has a malformed key, while the calrobex action is also
        // expected to be dropped. Jump appears twice.
        Path options = Files.writeString(dir.resolve("options.txt"), String.join("\n",
                "version:3465",
                "fov:0.5",
                "key_key.jump:key.keyboard.space",
                " key_key.sodium.menu : key.keyboard.o ",
                "key_key.drop:key.keyboard.unknown",
                "key_key.broken:not.a.key",
                "key_key.calrobex.help:key.keyboard.k",
                "key_key.mouse.button:key.mouse.4",
                "soundCategory_key.x:key.keyboard.x",
                "key_key.jump:key.keyboard.j"));

        List<String> parsed = parser.parse(options).stream()
                .map(binding -> binding.modId() + " " + binding.translationKey() + " " + binding.key()).toList();

        // Jump keeps the position of its first line but takes the key of its last line, j. The mod
        // id comes from the part after "key." when the action has three parts, otherwise
        // "minecraft". Padding around the name and value is trimmed.
        assertEquals(List.of(
                "minecraft key.jump key.keyboard.j",
                "sodium key.sodium.menu key.keyboard.o",
                "mouse key.mouse.button key.mouse.4"), parsed);
    }

    @Test
    void emptyOrMissingFileGivesNoBindings() throws IOException {
        // An empty file, a missing file and a directory all give an empty list rather than an
        // exception.
        Path empty = Files.createFile(dir.resolve("empty.txt"));
        assertEquals(List.<StoredBinding>of(), parser.parse(empty));
        assertEquals(List.<StoredBinding>of(), parser.parse(dir.resolve("missing.txt")));
        assertEquals(List.<StoredBinding>of(), parser.parse(dir));
    }

    @Test
    void importedKeyNamesFollowTheKeyboardMouseAndScancodeForms() {
        // Keyboard names may carry several dotted parts and digits. Mouse names may be numeric or
        // a word such as left, and scancodes take decimal digits.
        for (String valid : List.of("key.keyboard.a", "key.keyboard.f12", "key.keyboard.num_1", "key.mouse.4",
                "scancode.42", "key.keyboard.left.shift", "key.keyboard.keypad.0", "key.mouse.left")) {
            assertTrue(ImportedKeyName.isValid(valid), valid);
        }
        // Rejected: an empty name or suffix, upper case, the unknown key, the mouse name x, a hex
        // scancode, a gamepad name and a keyboard name 120 characters past its prefix.
        for (String invalid : List.of("", "key.keyboard.", "key.keyboard.A", "key.keyboard.unknown",
                "key.mouse.x", "scancode.4a", "key.gamepad.a", "key.keyboard." + "a".repeat(120))) {
            assertFalse(ImportedKeyName.isValid(invalid), invalid);
        }
        assertFalse(ImportedKeyName.isValid(null));
    }
}
