/*
 * Result of comparing the current profile with one stored profile: shared and total mod counts,
 * the similarity ratio and exact action matches.
 */
package dev.calrobex.common.memory;

public record ProfileMatch(
        ProfileSnapshot profile,
        int sharedMods,
        int currentModCount,
        int previousModCount,
        double similarity,
        int exactActionMatches
) {
    public ProfileMatch(
            ProfileSnapshot profile,
            int sharedMods,
            int currentModCount,
            int previousModCount,
            double similarity
    ) {
        // Exact action matches default to zero here.
        this(profile, sharedMods, currentModCount, previousModCount, similarity, 0);
    }

    public boolean relevant() {
        // Because && binds tighter than ||, this is relevant when any action matches exactly, or
        // when at least one mod is shared and similarity is at least 0.25.
        return exactActionMatches > 0 || sharedMods > 0 && similarity >= 0.25;
    }
}
