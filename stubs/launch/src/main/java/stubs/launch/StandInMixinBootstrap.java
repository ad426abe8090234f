/*
 * Stand-in, not the real thing: names the stand-in launch's Mixin service to Mixin.
 */
package stubs.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class StandInMixinBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "CONTROL Keybind stand-in launch";
    }

    @Override
    public String getServiceClassName() {
        return StandInMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
