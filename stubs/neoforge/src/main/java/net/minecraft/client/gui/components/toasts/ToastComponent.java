/* Stand-in for Minecraft's ToastComponent, not the real class: the toasts showing, and the ones shown since last asked. */
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public final class ToastComponent {
    private final List<SystemToast> showing = new ArrayList<>();
    private final List<String> shownSinceLastAsked = new ArrayList<>();

    public void addToast(SystemToast toast) {
        showing.add(toast);
        updated(toast);
    }

    public SystemToast getToast(SystemToast.SystemToastId token) {
        long now = System.currentTimeMillis();
        showing.removeIf(toast -> toast.expired(now));
        return showing.stream().filter(toast -> toast.getToken() == token).findFirst().orElse(null);
    }

    void updated(SystemToast toast) {
        shownSinceLastAsked.add(toast.getTitle().getString() + ": " + toast.getMessage().getString());
    }

    /** "title: message" of each toast shown or refreshed since the last call (for the console's show). */
    public List<String> takeShown() {
        List<String> shown = List.copyOf(shownSinceLastAsked);
        shownSinceLastAsked.clear();
        return shown;
    }
}
