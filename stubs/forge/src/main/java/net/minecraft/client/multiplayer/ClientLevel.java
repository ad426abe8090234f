/* Stand-in for Minecraft's ClientLevel, not the real class: the world the client is in (its content is not modelled). */
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
