/* Stand-in for FML's ModList, not the real class: the mods the loader found. */
package net.minecraftforge.fml;

import java.util.List;
import java.util.Optional;

import net.minecraftforge.forgespi.language.IModInfo;

public final class ModList {
    private static ModList instance;

    private final List<ModContainer> containers;

    private ModList(List<ModContainer> containers) {
        this.containers = List.copyOf(containers);
    }

    public static ModList get() {
        return instance;
    }

    /** Set by the loader once the mods are found. */
    public static ModList of(List<ModContainer> containers) {
        instance = new ModList(containers);
        return instance;
    }

    public List<IModInfo> getMods() {
        return containers.stream().map(ModContainer::getModInfo).toList();
    }

    public boolean isLoaded(String modId) {
        return getModContainerById(modId).isPresent();
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return containers.stream().filter(container -> container.getModId().equals(modId)).findFirst();
    }

    List<ModContainer> containers() {
        return containers;
    }
}
