/*
 * Plain value holding an installed mod's id, version and display name.
 */
package dev.calrobex.common.memory;

public record InstalledMod(String modId, String version, String displayName) {
}
