/* Stand-in for NeoForge's NeoForgeVersion, not the real class: the version of the NeoForge stand-in. */
package net.neoforged.neoforge.internal.versions.neoforge;

public final class NeoForgeVersion {
    public static final String VERSION = "21.0.167";

    private NeoForgeVersion() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
