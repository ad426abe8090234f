/* Stand-in for Forge's IKeyConflictContext, not the real class: where a key mapping counts. */
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    /** Whether mappings of this context can be used now. */
    boolean isActive();

    /** Whether a mapping of this context and one of the other can be in each other's way on one key. */
    boolean conflicts(IKeyConflictContext other);
}
