/*
 * Checks that planning an import from another launcher instance compares that instance's
 * options.txt key lines with the current bindings and counts each outcome. The test writes a
 * temporary options file and wraps it in a LauncherInstance and then an ImportSource. It passes
 * that and a list of current entries to ExternalImportPlanner.plan and reads every counter of the
 * returned MigrationPlan.
 */
package dev.calrobex.common.importing;

import dev.calrobex.common.context.InputContext;
import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.memory.BindingImport;
import dev.calrobex.common.memory.MigrationPlan;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ExternalImportPlannerTest {
    @TempDir
    Path instanceDir;

    /**
     * Builds a WORLD-context entry in a shared test category, using the action both as translation
     * key and as the last constructor argument, so each action stays distinct.
     */
    static KeybindEntry current(String key, String defaultKey, String modId, String action) {
        return new KeybindEntry(key, defaultKey, action, "key.categories.test", modId, InputContext.WORLD, action);
    }

    @Test
    void plansAManualImportFromALauncherInstance() throws IOException {
        Path options = Files.writeString(instanceDir.resolve("options.txt"), String.join("\n",
                "key_key.jump:key.keyboard.space",
                "key_key.inventory:key.keyboard.i",
                "key_key.drop:key.keyboard.g",
                "key_key.sodium.menu:key.keyboard.o",
                "key_key.journeymap.map:key.keyboard.j"));
        LauncherInstance instance = new LauncherInstance("id-1", "Pack", "1.20.1", "Fabric", "Prism Launcher",
                instanceDir, options);
        // Jump already matches the file, while inventory and sodium.menu differ from it. Drop sits
        // on x rather than its default q. The mymod grab action has no line in the file, and
        // journeymap has a line but no current entry.
        List<KeybindEntry> entries = List.of(
                current("key.keyboard.space", "key.keyboard.space", "minecraft", "key.jump"),
                current("key.keyboard.e", "key.keyboard.e", "minecraft", "key.inventory"),
                current("key.keyboard.x", "key.keyboard.q", "minecraft", "key.drop"),
                current("key.keyboard.unknown", "key.keyboard.unknown", "sodium", "key.sodium.menu"),
                current("key.keyboard.g", "key.keyboard.g", "mymod", "key.mymod.grab"));

        MigrationPlan plan = new ExternalImportPlanner().plan(ImportSource.fromInstance(instance), entries);

        // Jump, inventory, drop and sodium.menu find their action in the file, which gives four
        // matches; only the three whose key differs become imports.
        assertEquals(4, plan.exactMatches());
        // The expected order is by mod id and then action, not the order of lines in the file.
        assertEquals(List.of(
                new BindingImport("minecraft", "key.drop", "key.keyboard.x", "key.keyboard.g"),
                new BindingImport("minecraft", "key.inventory", "key.keyboard.e", "key.keyboard.i"),
                new BindingImport("sodium", "key.sodium.menu", "key.keyboard.unknown", "key.keyboard.o")),
                plan.safeImports());
        assertEquals(1, plan.missingBindings());
        assertEquals(1, plan.unmatchedCurrentBindings());
        // Drop is the only current entry whose key differs from its default.
        assertEquals(1, plan.manuallyChangedBindings());
        assertEquals(0, plan.conflictRejectedBindings());
        assertEquals(0, plan.hardConflictsBefore());
        // No key is shared before the import, but importing g for drop puts it on the same key as
        // mymod's grab in WORLD; the plan still keeps it, so nothing is rejected.
        assertEquals(1, plan.hardConflictsAfter());
    }
}
