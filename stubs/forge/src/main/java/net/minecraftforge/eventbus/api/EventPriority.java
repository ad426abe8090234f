/* Stand-in for Forge's eventbus EventPriority, not the real enum: listeners run from HIGHEST to LOWEST. */
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
