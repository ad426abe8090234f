/* Stand-in for FML's ModFile, not the real class: a mod file given by its root (a folder, or the root of a jar). */
package net.minecraftforge.fml.loading.moddiscovery;

import java.nio.file.Path;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public final class ModFile implements IModFile, IModFileInfo {
    private final Path root;

    public ModFile(Path root) {
        this.root = root;
    }

    @Override
    public Path findResource(String... pathName) {
        Path path = root;
        for (String part : pathName) {
            path = path.resolve(part);
        }
        return path;
    }

    @Override
    public Path getFilePath() {
        return root;
    }

    @Override
    public IModFile getFile() {
        return this;
    }
}
