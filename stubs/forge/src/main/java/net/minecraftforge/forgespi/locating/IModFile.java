/* Stand-in for Forge's IModFile, not the real interface: a mod's jar or folder. */
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of the file at the given path elements inside the mod file (it may not exist). */
    Path findResource(String... pathName);

    Path getFilePath();
}
