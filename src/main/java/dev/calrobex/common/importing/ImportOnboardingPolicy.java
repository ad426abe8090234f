package dev.calrobex.common.importing;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

/** Decides whether a game directory is offered an import of controls from another launcher. */
public final class ImportOnboardingPolicy {
    private ImportOnboardingPolicy() {}

    /** The game directory as stored among completed imports; Windows paths ignore case. */
    public static String destinationIdentity(Path gameDirectory, boolean windows) {
        if (gameDirectory == null) {
            return null;
        }
        String path = gameDirectory.toAbsolutePath().normalize().toString();
        // Locale.ROOT keeps the lowercasing independent of the user's locale, so one directory
        // always gives one identity.
        return windows ? path.toLowerCase(Locale.ROOT) : path;
    }

    public static boolean shouldAsk(boolean neverAsk, String destinationId, List<String> completedDestinations) {
        // A null identity, from a null game directory, is never asked.
        return !neverAsk && destinationId != null && !completedDestinations.contains(destinationId);
    }
}
