/*
 * Immutable description of one discovered game directory: its stable id, its labels, and the paths
 * of its instance and options file.
 */
package dev.calrobex.common.importing;

import java.nio.file.Path;

public record LauncherInstance(
    String id,
    String displayName,
    String minecraftVersion,
    String loader,
    String launcher,
    Path instanceDirectory,
    Path optionsFile
) {
    /**
     * Any null component throws IllegalArgumentException; empty strings are accepted.
     */
    public LauncherInstance {
        if (id == null || displayName == null || minecraftVersion == null || loader == null
            || launcher == null || instanceDirectory == null || optionsFile == null) {
            throw new IllegalArgumentException("Launcher instance fields must not be null");
        }
    }
}
