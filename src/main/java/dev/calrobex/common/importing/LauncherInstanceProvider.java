/*
 * Contract for a source that names its launcher and lists the instances found in an environment.
 */
package dev.calrobex.common.importing;

import java.util.List;

public interface LauncherInstanceProvider {
    String launcherName();

    List<LauncherInstance> discover(DiscoveryEnvironment environment);
}
