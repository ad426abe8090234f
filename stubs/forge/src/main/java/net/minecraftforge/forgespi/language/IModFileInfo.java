/* Stand-in for Forge's IModFileInfo, not the real interface: the metadata of one mod file. */
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
