/*
 * Tests three small import policies: how a game directory becomes a comparable identity string,
 * when the import prompt is offered, and which plural form label a count takes for each language.
 */
package dev.calrobex.common.importing;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

class ImportPoliciesTest {
    @TempDir
    Path dir;

    @Test
    void destinationIdentityIsNormalizedAndCaseFreeOnWindows() {
        // The path takes a detour through "..", so a match with the expected value shows it was
        // made absolute and normalized; passing true also lowercases it with Locale.ROOT.
        Path game = dir.resolve("Game").resolve("..").resolve("Game");
        String expected = dir.resolve("Game").toAbsolutePath().normalize().toString();

        assertEquals(expected, ImportOnboardingPolicy.destinationIdentity(game, false));
        assertEquals(expected.toLowerCase(Locale.ROOT), ImportOnboardingPolicy.destinationIdentity(game, true));
        assertNull(ImportOnboardingPolicy.destinationIdentity(null, true));
    }

    @Test
    void asksOnlyForAKnownNewDestinationUnlessNeverAsk() {
        // The prompt is offered only when the first flag is false, the destination is not null and
        // the destination is not already in the given list.
        assertTrue(ImportOnboardingPolicy.shouldAsk(false, "/game", List.of("/other")));
        assertFalse(ImportOnboardingPolicy.shouldAsk(true, "/game", List.of()));
        assertFalse(ImportOnboardingPolicy.shouldAsk(false, null, List.of()));
        assertFalse(ImportOnboardingPolicy.shouldAsk(false, "/game", List.of("/game")));
    }

    @Test
    void countFormsFollowRussianPolishAndEnglishRules() {
        // In Russian 21 is "one" but 11 and 12 are "many", and -3 comes out as "few", the same as
        // 3 would. Polish differs only at 21, which is "many". A null language keeps "one" for 1
        // alone, and the upper-case "PL_PL" still selects Polish.
        int[] counts = {1, 2, 5, 11, 12, 21, 22, 25, -3};
        assertEquals(List.of("one", "few", "many", "many", "many", "one", "few", "many", "few"),
                forms("ru_ru", counts));
        assertEquals(List.of("one", "few", "many", "many", "many", "many", "few", "many", "few"),
                forms("PL_PL", counts));
        assertEquals(List.of("one", "many", "many", "many", "many", "many", "many", "many", "many"),
                forms(null, counts));
    }

    private static List<String> forms(String language, int[] counts) {
        return Arrays.stream(counts).mapToObj(count -> ImportCountForm.forCount(language, count)).toList();
    }
}
