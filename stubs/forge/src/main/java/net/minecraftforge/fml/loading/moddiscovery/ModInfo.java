/* Stand-in for FML's ModInfo, not the real class: a mod's id, name and version, and its file. */
package net.minecraftforge.fml.loading.moddiscovery;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

import stubs.forge.ModVersion;

/**
 * Holds one mod's metadata; a missing display name becomes the mod id, and a missing version
 * becomes 1.
 */
public final class ModInfo implements IModInfo {
    private final String modId;
    private final String displayName;
    private final ModVersion version;
    private final ModFile file;

    public ModInfo(String modId, String displayName, String version, ModFile file) {
        this.modId = modId;
        this.displayName = displayName == null ? modId : displayName;
        this.version = new ModVersion(version == null ? "1" : version);
        this.file = file;
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public ModVersion getVersion() {
        return version;
    }

    @Override
    public String getNamespace() {
        return modId;
    }

    @Override
    public IModFileInfo getOwningFile() {
        return file;
    }
}
