/*
 * Scores stored profiles against the current one and picks the best. compare measures mod overlap
 * and exact action overlap, both ignoring the "calrobex" mod id. bestMatch drops irrelevant
 * matches and the current profile itself, then ranks by exact action matches, then similarity,
 * then the newest timestamp.
 */
package dev.calrobex.common.memory;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ProfileMatcher {

    public ProfileMatch bestMatch(ProfileSnapshot current, List<ProfileSnapshot> profiles) {
        // Returns null when the list is empty or no other profile is relevant.
        return profiles.stream()
                .map(profile -> compare(current, profile))
                .filter(match -> match.relevant() && !match.profile().profileId().equals(current.profileId()))
                .max(Comparator.comparingInt(ProfileMatch::exactActionMatches)
                        .thenComparingDouble(ProfileMatch::similarity)
                        .thenComparing(match -> match.profile().timestampEpochMillis()))
                .orElse(null);
    }

    public ProfileMatch compare(ProfileSnapshot current, ProfileSnapshot previous) {
        Set<String> currentMods = modIds(current);
        Set<String> previousMods = modIds(previous);
        Set<String> shared = new HashSet<>(currentMods);
        shared.retainAll(previousMods);
        int denominator = Math.max(currentMods.size(), previousMods.size());
        // Divides by the larger mod set: 6 shared with 8 current and 10 previous mods gives 0.6.
        // Two profiles with no mods other than calrobex score 0.0.
        double similarity = denominator == 0 ? 0.0 : (double) shared.size() / denominator;
        return new ProfileMatch(previous, shared.size(), currentMods.size(), previousMods.size(),
                similarity, exactActionMatches(current, previous));
    }

    private static int exactActionMatches(ProfileSnapshot current, ProfileSnapshot previous) {
        Set<ActionIdentity> previousActions = new HashSet<>();
        for (StoredBinding binding : previous.bindings()) {
            // Bindings of the calrobex mod are excluded on both sides, so they never add to the
            // count.
            if (!binding.modId().equals("calrobex")) {
                previousActions.add(new ActionIdentity(binding.modId(), binding.translationKey()));
            }
        }
        Set<ActionIdentity> currentActions = new HashSet<>();
        for (StoredBinding binding : current.bindings()) {
            if (!binding.modId().equals("calrobex")) {
                currentActions.add(new ActionIdentity(binding.modId(), binding.translationKey()));
            }
        }
        // Actions are compared by mod id and translation key only; the assigned keys play no part.
        currentActions.retainAll(previousActions);
        return currentActions.size();
    }

    private static Set<String> modIds(ProfileSnapshot profile) {
        Set<String> ids = new HashSet<>();
        for (InstalledMod mod : profile.mods()) {
            if (!mod.modId().equals("calrobex")) {
                ids.add(mod.modId());
            }
        }
        return ids;
    }

    private record ActionIdentity(String modId, String translationKey) {
    }
}
