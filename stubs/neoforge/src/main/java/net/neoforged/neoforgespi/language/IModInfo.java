/* Stand-in for NeoForge's IModInfo, not the real interface: one [[mods]] entry of a neoforge.mods.toml. */
package net.neoforged.neoforgespi.language;

import stubs.neoforge.ModVersion;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    /** The mod's version (NeoForge gives a Maven ArtifactVersion; this stand-in a value that prints the same). */
    ModVersion getVersion();

    String getNamespace();

    IModFileInfo getOwningFile();
}
