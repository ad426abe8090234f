/* Stand-in for Minecraft's ToastComponent, not the real class: the toasts added, and the ones shown since last asked. */
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public final class ToastComponent {
    private final List<String> shownSinceLastAsked = new ArrayList<>();

    public void addToast(SystemToast toast) {
        shownSinceLastAsked.add(toast.getTitle().getString() + ": " + toast.getMessage().getString());
    }

    /** "title: message" of each toast shown since the last call (for the console's show). */
    public List<String> takeShown() {
        List<String> shown = List.copyOf(shownSinceLastAsked);
        shownSinceLastAsked.clear();
        return shown;
    }
}
