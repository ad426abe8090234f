/* Stand-in for Forge's IModInfo, not the real interface: one [[mods]] entry of a mods.toml. */
package net.minecraftforge.forgespi.language;

import stubs.forge.ModVersion;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    /** The mod's version (Forge gives a Maven ArtifactVersion; this stand-in a value that prints the same). */
    ModVersion getVersion();

    String getNamespace();

    IModFileInfo getOwningFile();
}
