package dev.calrobex.common.memory;

import java.util.ArrayList;
import java.util.List;

/** Remembers which offers to migrate a saved profile were already answered. */
public final class MigrationOpportunity {
    private MigrationOpportunity() {}

    /** One offer: importing from a saved profile into the current one. */
    public static String id(ProfileSnapshot from, ProfileSnapshot to) {
        // The id has a direction: from A to B and from B to A are separate offers.
        return from.profileId() + "->" + to.profileId();
    }

    public static List<String> markHandled(List<String> handled, String opportunityId) {
        List<String> result = new ArrayList<>(handled);
        // An id already present is not added twice, so marking again changes nothing.
        if (!result.contains(opportunityId)) {
            result.add(opportunityId);
        }
        return List.copyOf(result);
    }
}
