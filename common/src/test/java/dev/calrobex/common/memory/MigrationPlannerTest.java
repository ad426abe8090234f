/*
 * Checks how ProfileMatcher picks the earlier profile closest to the current one and how
 * MigrationPlanner turns that match and the current bindings into a plan of binding imports and
 * counters. The helpers build stored bindings, profiles, live entries and a ProfileMatch with zero
 * scores, all in WORLD context. The plan and planManualImport forms are then compared on the same
 * input.
 */
package dev.calrobex.common.memory;

import dev.calrobex.common.keybind.KeybindEntry;
import org.junit.jupiter.api.Test;

import java.util.List;

import static dev.calrobex.common.context.InputContext.WORLD;
import static org.junit.jupiter.api.Assertions.*;

class MigrationPlannerTest {
    static StoredBinding stored(String modId, String action, String key) {
        return new StoredBinding(modId, action, "key.categories.test", key, WORLD);
    }

    /**
     * Each mod id doubles as its display name, with version "1".
     */
    static ProfileSnapshot profile(String id, long time, List<String> mods, List<StoredBinding> bindings) {
        return new ProfileSnapshot(id, "1.20.1", "Fabric", "0.15", time, "fp",
                mods.stream().map(mod -> new InstalledMod(mod, "1", mod)).toList(), bindings);
    }

    /**
     * The last argument is "<mod>:<action>", so every entry has its own reference.
     */
    static KeybindEntry entry(String modId, String action, String key) {
        return new KeybindEntry(key, action, "key.categories.test", modId, WORLD, modId + ":" + action);
    }

    /**
     * All scores are zero, so only the stored bindings influence the plan.
     */
    static ProfileMatch match(List<StoredBinding> bindings) {
        return new ProfileMatch(profile("old", 1, List.of(), bindings), 0, 0, 0, 0.0);
    }

    @Test
    void bestMatchSkipsTheCurrentAndIrrelevantProfilesAndPrefersExactActions() {
        List<StoredBinding> currentBindings = List.of(
                stored("minecraft", "key.jump", "key.keyboard.space"), stored("jei", "key.jei.show", "key.keyboard.r"));
        // The profile "itself" shares the current profile's id and is skipped. same-mods has both
        // current mods but no bindings. "actions" shares both actions under other mods and an
        // older time, and unrelated shares nothing.
        ProfileSnapshot current = profile("current", 9, List.of("jei", "sodium"), currentBindings);
        ProfileSnapshot itself = profile("current", 9, List.of("jei", "sodium"), currentBindings);
        ProfileSnapshot sameModsNoActions = profile("same-mods", 8, List.of("jei", "sodium"), List.of());
        ProfileSnapshot sharedActions = profile("actions", 1, List.of("create", "ae2"), List.of(
                stored("minecraft", "key.jump", "key.keyboard.v"), stored("jei", "key.jei.show", "key.keyboard.o")));
        ProfileSnapshot unrelated = profile("unrelated", 9, List.of("create"), List.of());
        ProfileMatcher matcher = new ProfileMatcher();

        // Two shared actions beat a full mod overlap and a newer time.
        ProfileMatch best = matcher.bestMatch(current, List.of(itself, sameModsNoActions, sharedActions, unrelated));
        assertEquals("actions", best.profile().profileId());
        assertEquals(2, best.exactActionMatches());
        // Only the current profile itself and a profile with nothing in common are offered, so
        // there is no match.
        assertNull(matcher.bestMatch(current, List.of(itself, unrelated)));
        // Without the action match, the mod overlap alone picks same-mods.
        ProfileMatch byMods = matcher.bestMatch(current, List.of(sameModsNoActions, unrelated));
        assertEquals("same-mods", byMods.profile().profileId());

        MigrationPlan plan = new MigrationPlanner().plan(best, List.of(
                entry("minecraft", "key.jump", "key.keyboard.space"), entry("jei", "key.jei.show", "key.keyboard.r")));
        // Both actions differ in key, so both are imported, ordered by mod id.
        assertEquals(List.of(
                new BindingImport("jei", "key.jei.show", "key.keyboard.r", "key.keyboard.o"),
                new BindingImport("minecraft", "key.jump", "key.keyboard.space", "key.keyboard.v")),
                plan.safeImports());
        assertEquals(2, plan.exactMatches());
    }

    @Test
    void migrationRejectsNewHardConflictsButManualImportDoesNot() {
        // Importing g for drop would share the key with mymod's grab in WORLD.
        ProfileMatch match = match(List.of(stored("minecraft", "key.drop", "key.keyboard.g")));
        List<KeybindEntry> current = List.of(
                entry("minecraft", "key.drop", "key.keyboard.q"), entry("mymod", "key.mymod.grab", "key.keyboard.g"));

        // The normal plan rejects that import and counts it, so the number of hard conflicts
        // afterwards stays at zero.
        MigrationPlan migration = new MigrationPlanner().plan(match, current);
        assertEquals(List.of(), migration.safeImports());
        assertEquals(1, migration.conflictRejectedBindings());
        assertEquals(0, migration.hardConflictsAfter());

        // The manual plan keeps it and reports the resulting hard conflict.
        MigrationPlan manual = new MigrationPlanner().planManualImport(match, current);
        assertEquals(1, manual.safeImports().size());
        assertEquals(0, manual.conflictRejectedBindings());
        assertEquals(1, manual.hardConflictsAfter());
    }

    @Test
    void matchesByActionOnlyWhenUniqueAndSkipsUnusableKeys() {
        // The hotbar action is stored under another mod id. The shared action now exists under two
        // mods, and jump was stored as unbound.
        ProfileMatch match = match(List.of(
                stored("hotbar", "key.hotbar.1", "key.keyboard.z"),
                stored("oldmod", "key.shared.open", "key.keyboard.o"),
                stored("minecraft", "key.jump", "key.keyboard.unknown")));
        List<KeybindEntry> current = List.of(
                entry("minecraft", "key.hotbar.1", "key.keyboard.1"),
                entry("a", "key.shared.open", "key.keyboard.p"),
                entry("b", "key.shared.open", "key.keyboard.l"),
                entry("minecraft", "key.jump", "key.keyboard.space"));

        MigrationPlan plan = new MigrationPlanner().plan(match, current);

        // hotbar matches by action because one current entry has that action. Jump matches but its
        // unbound stored key imports nothing. The shared action is ambiguous and stays out,
        // leaving one stored binding missing and its two current entries unmatched.
        assertEquals(List.of(new BindingImport("minecraft", "key.hotbar.1", "key.keyboard.1", "key.keyboard.z")),
                plan.safeImports());
        assertEquals(2, plan.exactMatches());
        assertEquals(1, plan.missingBindings());
        assertEquals(2, plan.unmatchedCurrentBindings());
    }
}
