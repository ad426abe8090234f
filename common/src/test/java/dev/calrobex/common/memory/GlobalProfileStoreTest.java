/*
 * Checks that GlobalProfileStore saves a GlobalStoreDocument as JSON and loads it back unchanged.
 * It also checks that a missing, truncated or invalid file loads as the empty document, that
 * withImportPreferences changes only its own fields, and that GlobalStorageProvider puts the file
 * under the user home directory.
 */
package dev.calrobex.common.memory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static dev.calrobex.common.context.InputContext.SCREEN;
import static org.junit.jupiter.api.Assertions.*;

class GlobalProfileStoreTest {
    @TempDir
    Path dir;

    @Test
    void savedDocumentLoadsBackWithEveryField() throws IOException {
        ProfileSnapshot profile = new ProfileSnapshot("p1", "1.20.1", "Forge", "47.2", 1234L, "fp",
                List.of(new InstalledMod("jei", "15.2", "JEI")),
                List.of(new StoredBinding("jei", "key.jei.show", "key.categories.jei", "key.keyboard.o", SCREEN)));
        // Every field differs from its empty default, so a round trip that drops or swaps a field
        // fails the equality check.
        GlobalStoreDocument document = new GlobalStoreDocument(2, List.of(profile), List.of("conflict-1"),
                true, false, 3, 4, List.of("opportunity-1"), true, List.of("/games/a"));
        // The nested folder does not exist yet, so save must create it.
        GlobalProfileStore store = new GlobalProfileStore(dir.resolve("nested/global-profiles.json"));

        store.save(document);

        assertEquals(document, store.load());
        // No ".tmp" sibling may remain after a save.
        assertFalse(Files.exists(dir.resolve("nested/global-profiles.json.tmp")));
    }

    @Test
    void missingOrCorruptFileLoadsAsEmpty() throws IOException {
        GlobalProfileStore store = new GlobalProfileStore(dir.resolve("global-profiles.json"));
        GlobalStoreDocument loaded = store.load();
        assertEquals(GlobalStoreDocument.empty(), loaded);
        // The empty document has help tips turned on.
        assertTrue(loaded.helpTipsEnabled());

        Files.writeString(store.file(), "{\"version\": 1, \"profiles\": [");
        assertEquals(GlobalStoreDocument.empty(), store.load());
        // Valid JSON whose profile has an empty id is rejected as a whole instead of being partly
        // loaded.
        Files.writeString(store.file(), "{\"version\": 1, \"profiles\": [{\"profileId\": \"\"}]}");
        assertEquals(GlobalStoreDocument.empty(), store.load());
    }

    @Test
    void importPreferencesReplaceOnlyTheirTwoFields() {
        GlobalStoreDocument before = new GlobalStoreDocument(1, List.of(), List.of("c"), true, true, 2, 1,
                List.of("o"), false, List.of());

        // Only the last two fields change: the import flag becomes true and the destination list
        // is filled.
        assertEquals(new GlobalStoreDocument(1, List.of(), List.of("c"), true, true, 2, 1, List.of("o"), true,
                List.of("/games/a")), before.withImportPreferences(true, List.of("/games/a")));
    }

    @Test
    void profileFileLiesUnderUserHome() {
        String previous = System.getProperty("user.home");
        // user.home is swapped for the temporary directory and restored in the finally block, so
        // other tests see the real value.
        System.setProperty("user.home", dir.toString());
        try {
            Path file = GlobalStorageProvider.profileFile();
            assertTrue(file.startsWith(dir), file::toString);
            assertEquals("global-profiles.json", file.getFileName().toString());
        } finally {
            System.setProperty("user.home", previous);
        }
    }
}
