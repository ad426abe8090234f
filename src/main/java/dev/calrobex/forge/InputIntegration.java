/*
 * Per-mod hook deciding whether a keybind entry applies; strong evidence requires both supporting
 * the entry and being eligible.
 */
package dev.calrobex.forge;

import dev.calrobex.common.keybind.KeybindEntry;

import net.minecraft.client.Minecraft;

interface InputIntegration {
    boolean supports(KeybindEntry entry);

    boolean isEligible(KeybindEntry entry, Minecraft minecraft);

    default boolean isStrongEvidence(KeybindEntry entry, Minecraft minecraft) {
        return supports(entry) && isEligible(entry, minecraft);
    }
}
