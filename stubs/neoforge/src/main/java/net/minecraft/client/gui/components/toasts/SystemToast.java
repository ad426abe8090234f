/* Stand-in for Minecraft's SystemToast, not the real class: a titled message shown in the corner for a while. */
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public final class SystemToast {
    private final SystemToastId id;
    private Component title;
    private Component message;
    private long shownAt;

    private SystemToast(SystemToastId id, Component title, Component message) {
        this.id = id;
        reset(title, message);
    }

    public static void add(ToastComponent toasts, SystemToastId id, Component title, Component message) {
        toasts.addToast(new SystemToast(id, title, message));
    }

    /** Shows a new toast, or refreshes the one with this id that is still showing. */
    public static void addOrUpdate(ToastComponent toasts, SystemToastId id, Component title, Component message) {
        SystemToast showing = toasts.getToast(id);
        if (showing == null) {
            add(toasts, id, title, message);
        } else {
            showing.reset(title, message);
            toasts.updated(showing);
        }
    }

    public void reset(Component title, Component message) {
        this.title = title;
        this.message = message;
        // The display time counts from this call by wall clock, whereas the game's toast restarts
        // its timer when it is next drawn.
        this.shownAt = System.currentTimeMillis();
    }

    public SystemToastId getToken() {
        return id;
    }

    public Component getTitle() {
        return title;
    }

    public Component getMessage() {
        return message;
    }

    boolean expired(long now) {
        return now - shownAt >= id.displayTime;
    }

    public static final class SystemToastId {
        final long displayTime;

        public SystemToastId(long displayTime) {
            this.displayTime = displayTime;
        }

        public SystemToastId() {
            this(5000L);
        }
    }
}
