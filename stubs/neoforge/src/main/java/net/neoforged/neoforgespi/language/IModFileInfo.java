/* Stand-in for NeoForge's IModFileInfo, not the real interface: the metadata of one mod file. */
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
