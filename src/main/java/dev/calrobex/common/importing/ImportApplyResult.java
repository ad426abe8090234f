package dev.calrobex.common.importing;

/**
 * Result given to the UI after the currently loaded client has attempted the
 * import. It contains counts only, keeping the record independent from
 * Minecraft's {@code KeyMapping} classes.
 */
public record ImportApplyResult(int attempted, int applied, boolean optionsSaved) {
    /**
     * Rejects negative counts and more applied than attempted, so failed() is never negative.
     */
    public ImportApplyResult {
        if (attempted < 0 || applied < 0 || applied > attempted) {
            throw new IllegalArgumentException("Invalid import application counts");
        }
    }

    public int failed() {
        return attempted - applied;
    }

    public boolean complete() {
        // An import with nothing attempted, or with options left unsaved, is not complete.
        return attempted > 0 && failed() == 0 && optionsSaved;
    }
}
