/*
 * Stand-in for Minecraft's ToastComponent (its intermediary name is not used by CONTROL Keybind, so it carries a plain
 * name), not the real class: toasts are not drawn; each one shown or updated is recorded for the console.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** The toasts on screen: a toast stays for 5 seconds after it was last shown or updated. */
public final class ToastComponent {
    private final List<class_370> toasts = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();

    /** getToast(type, token): a toast still on screen with that token, or null. */
    public class_370 getToast(class_370.class_371 token) {
        long now = System.currentTimeMillis();
        toasts.removeIf(toast -> now - toast.changedAt() >= class_370.DISPLAY_MILLIS);
        return toasts.stream().filter(toast -> toast.token() == token).findFirst().orElse(null);
    }

    public void addToast(class_370 toast) {
        // Nothing is queued here, unlike Minecraft, which shows only the toasts that fit.
        toasts.add(toast);
        record(toast);
    }

    void record(class_370 toast) {
        shown.add(toast.title().getString() + ": " + toast.message().getString());
    }

    /** "title: message" of each toast shown or updated since the last call. */
    public List<String> takeShown() {
        List<String> result = List.copyOf(shown);
        shown.clear();
        return result;
    }
}
