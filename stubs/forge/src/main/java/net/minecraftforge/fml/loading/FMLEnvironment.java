/* Stand-in for FML's FMLEnvironment, not the real class: the game stand-in is always a client. */
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Always CLIENT in this stub; in Forge the launch sets it, and a dedicated server gets
     * DEDICATED_SERVER.
     */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
