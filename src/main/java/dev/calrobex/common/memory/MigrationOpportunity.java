package dev.calrobex.common.memory;

import java.util.ArrayList;
import java.util.List;

/** Remembers which offers to migrate a saved profile were already answered. */
public final class MigrationOpportunity {
    private MigrationOpportunity() {}

    public static List<String> markHandled(List<String> handled, String opportunityId) {
        List<String> result = new ArrayList<>(handled);
        if (!result.contains(opportunityId)) {
            result.add(opportunityId);
        }
        return List.copyOf(result);
    }
}
