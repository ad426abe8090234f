/* Stand-in for Minecraft's SystemToast, not the real class: a titled message shown in the corner for a while. */
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public final class SystemToast {
    private final SystemToastIds id;
    private final Component title;
    private final Component message;

    /**
     * Keeps the message as one whole component and has no width or rendering; Minecraft's
     * SystemToast wraps the message into lines sized by the font.
     */
    private SystemToast(SystemToastIds id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    /** add(toasts, id, title, message) */
    public static void m_94869_(ToastComponent toasts, SystemToastIds id, Component title, Component message) {
        toasts.addToast(new SystemToast(id, title, message));
    }

    public SystemToastIds getToken() {
        return id;
    }

    public Component getTitle() {
        return title;
    }

    public Component getMessage() {
        return message;
    }

    public enum SystemToastIds {
        TUTORIAL_HINT,
        NARRATOR_TOGGLE,
        WORLD_BACKUP,
        PACK_LOAD_FAILURE,
        WORLD_ACCESS_FAILURE,
        PACK_COPY_FAILURE,
        PERIODIC_NOTIFICATION,
        UNSECURE_SERVER_WARNING(10000L);

        final long displayTime;

        SystemToastIds() {
            this(5000L);
        }

        SystemToastIds(long displayTime) {
            this.displayTime = displayTime;
        }
    }
}
