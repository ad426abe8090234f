/*
 * Dispatches an entry to the first integration in INTEGRATIONS that supports it, and only that
 * integration is consulted.
 */
package dev.calrobex.forge;

import dev.calrobex.common.keybind.KeybindEntry;

import java.util.List;

import net.minecraft.client.Minecraft;

final class InputIntegrationRegistry {
    private static final List<InputIntegration> INTEGRATIONS = List.of(new SophisticatedBackpacksIntegration());

    private InputIntegrationRegistry() {
    }

    /**
     * With no supporting integration the result is eligible, so unrecognised entries are never
     * filtered out.
     */
    static boolean isEligible(KeybindEntry entry, Minecraft minecraft) {
        return INTEGRATIONS.stream()
                .filter(integration -> integration.supports(entry))
                .findFirst()
                .map(integration -> integration.isEligible(entry, minecraft))
                .orElse(true);
    }

    /**
     * Here the default is false: strong evidence needs a supporting integration to vouch for the
     * entry.
     */
    static boolean isStrongEvidence(KeybindEntry entry, Minecraft minecraft) {
        return INTEGRATIONS.stream()
                .filter(integration -> integration.supports(entry))
                .findFirst()
                .map(integration -> integration.isStrongEvidence(entry, minecraft))
                .orElse(false);
    }
}
