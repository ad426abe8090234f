/*
 * Checks that launcher instance discovery, run against a fake home directory, finds game folders
 * of several launcher layouts. It also checks that it reads their names, versions and loaders and
 * skips folders without usable key bindings. Each test writes files under the temporary home and
 * then calls discover(), which builds LauncherInstanceDiscovery from the default providers. The
 * last test feeds the result to ImportSourceCatalog to check that the current game and repeated
 * instances are removed.
 */
package dev.calrobex.common.importing;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class LauncherDiscoveryTest {
    /**
     * One non-key option plus one bound key line, enough for an options file to count as usable.
     */
    private static final String KEYS = "fov:0.5\nkey_key.jump:key.keyboard.space\n";

    @TempDir
    Path home;

    /**
     * Creates any missing parent folders first, so each test can write deep launcher layouts in
     * one call.
     */
    private Path write(String relative, String content) throws IOException {
        Path file = home.resolve(relative);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }

    private List<LauncherInstance> discover() {
        return new LauncherInstanceDiscovery(LauncherProviders.defaults())
                .discover(new DiscoveryEnvironment(home, "Linux", null, null, null, null));
    }

    @Test
    void findsInstancesOfSeveralLaunchers() throws IOException {
        // This Prism instance keeps options under .minecraft, its display name in instance.cfg,
        // and its game version and loader as components in mmc-pack.json.
        String prism = ".local/share/PrismLauncher/instances/sky/";
        write(prism + ".minecraft/options.txt", KEYS);
        write(prism + "instance.cfg", "InstanceType=OneSix\nname=Sky Block\n");
        write(prism + "mmc-pack.json", "{\"components\":[{\"uid\":\"net.minecraft\",\"version\":\"1.20.1\"},"
                + "{\"uid\":\"net.fabricmc.fabric-loader\",\"version\":\"0.15.0\"}]}");
        // The MultiMC instance gives only a name, so its version and loader are expected as
        // "Unknown".
        write("MultiMC/instances/mmc1/minecraft/options.txt", KEYS);
        write("MultiMC/instances/mmc1/instance.cfg", "name=Old Survival\n");
        // MultiMC is pointed at the Prism instances too; each options file is listed once.
        write("MultiMC/multimc.cfg", "InstanceDir=~/.local/share/PrismLauncher/instances\n");
        // An options file under .minecraft/versions/<name> is expected as an HMCL instance named
        // and versioned by its folder.
        write(".minecraft/versions/1.20.4/options.txt", KEYS);
        write(".minecraft/options.txt", KEYS);
        // The loader value "neoforge" is expected to be shown as "NeoForge".
        write(".local/share/ModrinthApp/profiles/fab/options.txt", KEYS);
        write(".local/share/ModrinthApp/profiles/fab/profile.json",
                "{\"metadata\":{\"name\":\"Fabulous\",\"game_version\":\"1.21\",\"loader\":\"neoforge\"}}");

        List<String> found = new ArrayList<>();
        for (LauncherInstance instance : discover()) {
            found.add(instance.displayName() + " | " + instance.launcher() + " | " + instance.minecraftVersion()
                    + " | " + instance.loader());
            assertTrue(Files.isRegularFile(instance.optionsFile()));
        }

        // Results come back ordered by display name, and the Prism instance appears once, under
        // Prism Launcher, although MultiMC also points at its folder.
        assertEquals(List.of(
                ".minecraft | Minecraft Launcher | Unknown | Unknown",
                "1.20.4 | HMCL | 1.20.4 | Unknown",
                "Fabulous | Modrinth App | 1.21 | NeoForge",
                "Old Survival | MultiMC | Unknown | Unknown",
                "Sky Block | Prism Launcher | 1.20.1 | Fabric"), found);
    }

    @Test
    void leavesOutFoldersWithoutUsableOptionsAndNamesBadMetadataByFolder() throws IOException {
        String profiles = ".local/share/ModrinthApp/profiles/";
        // Of these four profiles, the first has no options.txt and the second binds only
        // key.keyboard.unknown. The third is named backups. All three are expected to be left out.
        Files.createDirectories(home.resolve(profiles + "no-options"));
        write(profiles + "no-keys/options.txt", "fov:0.5\nkey_key.jump:key.keyboard.unknown\n");
        write(profiles + "backups/options.txt", KEYS);
        write(profiles + "bad-meta/options.txt", KEYS);
        // Truncated JSON, so the profile falls back to its folder name and an "Unknown" version
        // instead of failing discovery.
        write(profiles + "bad-meta/profile.json", "{\"metadata\": {\"name\": ");

        List<LauncherInstance> found = discover();

        assertEquals(1, found.size());
        LauncherInstance instance = found.get(0);
        assertEquals("bad-meta", instance.displayName());
        assertEquals("Unknown", instance.minecraftVersion());
        assertEquals(home.resolve(profiles + "bad-meta/options.txt"), instance.optionsFile());
    }

    @Test
    void manualSelectionLeavesOutTheCurrentGameAndDuplicates() throws IOException {
        write(".minecraft/versions/1.20.4/options.txt", KEYS);
        write(".local/share/ModrinthApp/profiles/fab/options.txt", KEYS);
        // The result is ordered by name, so index 0 is the 1.20.4 folder and index 1 is the fab
        // profile.
        List<LauncherInstance> all = discover();
        List<LauncherInstance> withDuplicate = new ArrayList<>(all);
        withDuplicate.add(all.get(1));

        // The current options path is given with a redundant "versions/.." step, so leaving out
        // the 1.20.4 instance shows that paths are compared after normalization.
        List<ImportSource> sources = ImportSourceCatalog.forManualSelection(withDuplicate,
                home.resolve(".minecraft/versions/../versions/1.20.4/options.txt"));

        // The fab instance added twice comes back once.
        assertEquals(List.of("fab"), sources.stream().map(ImportSource::displayName).toList());
        assertEquals(all.get(1).optionsFile(), sources.get(0).optionsFile());
    }
}
