/* Stand-in for Fabric Loader's Version, not the real interface: only what CONTROL Keybind calls. */
package net.fabricmc.loader.api;

/** A mod's version. */
@FunctionalInterface
public interface Version {
    /** The version as written in the mod's metadata. */
    String getFriendlyString();
}
