/* Stand-in for Fabric Loader's FabricLoader, not the real interface: only what CONTROL Keybind calls. */
package net.fabricmc.loader.api;

import java.util.Collection;
import java.util.Optional;

import net.fabricmc.loader.impl.FabricLoaderImpl;

/** The loader: the mods it loaded. */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    Collection<ModContainer> getAllMods();

    Optional<ModContainer> getModContainer(String id);
}
