/* Stand-in for Fabric Loader's ModMetadata, not the real interface: only what CONTROL Keybind calls. */
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** What a mod's {@code fabric.mod.json} says about it. */
public interface ModMetadata {
    String getId();

    String getName();

    Version getVersion();
}
