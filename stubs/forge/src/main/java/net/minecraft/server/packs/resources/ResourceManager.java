/* Stand-in for Minecraft's ResourceManager, not the real class: only what CONTROL Keybind and the game call. */
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** The top resource at each location under assets/<namespace>/<path>/ that passes the filter. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** Every pack's resource at each such location, bottom pack first. */
    Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter);
}
