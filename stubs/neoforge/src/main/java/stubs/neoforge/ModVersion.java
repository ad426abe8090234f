/* Stand-in, not the real thing: a mod's version as NeoForge's IModInfo gives it (there an ArtifactVersion). */
package stubs.neoforge;

public record ModVersion(String value) {
    @Override
    public String toString() {
        return value;
    }
}
