/* Stand-in, not the real thing: a mod's version as Forge's IModInfo gives it (there an ArtifactVersion). */
package stubs.forge;

public record ModVersion(String value) {
    @Override
    public String toString() {
        return value;
    }
}
