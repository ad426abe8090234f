/* Stand-in for Fabric Loader's ClientModInitializer, not the real interface: only what CONTROL Keybind uses. */
package net.fabricmc.api;

/** A mod's {@code client} entrypoint. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
