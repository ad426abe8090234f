/* Stand-in for Minecraft's LocalPlayer, not the real class: the player this client controls. */
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
}
