/* Stand-in for FML's IModBusEvent, not the real interface: marks events posted on the mods' own buses. */
package net.minecraftforge.fml.event;

public interface IModBusEvent {
}
