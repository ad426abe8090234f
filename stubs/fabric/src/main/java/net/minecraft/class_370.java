/* Stand-in for Minecraft's SystemToast (class_370), not the real class: only what CONTROL Keybind calls (plain names for the rest). */
package net.minecraft;

/** A toast with a title and a message, one per kind (token) on screen at a time. */
public final class class_370 {
    static final long DISPLAY_MILLIS = 5000L;

    private final class_371 token;
    private class_2561 title;
    private class_2561 message;
    private long changedAt = System.currentTimeMillis();

    public class_370(class_371 token, class_2561 title, class_2561 message) {
        this.token = token;
        this.title = title;
        this.message = message;
    }

    /** addOrUpdate(toasts, token, title, message): updates the toast of that kind still on screen, else adds one. */
    public static void method_1990(ToastComponent toasts, class_371 token, class_2561 title, class_2561 message) {
        class_370 toast = toasts.getToast(token);
        if (toast == null) {
            toasts.addToast(new class_370(token, title, message));
        } else {
            toast.reset(title, message);
            toasts.record(toast);
        }
    }

    public void reset(class_2561 title, class_2561 message) {
        this.title = title;
        this.message = message;
        changedAt = System.currentTimeMillis();
    }

    public class_371 token() {
        return token;
    }

    public class_2561 title() {
        return title;
    }

    public class_2561 message() {
        return message;
    }

    long changedAt() {
        return changedAt;
    }

    /** The kinds of system toasts (SystemToastIds); only those the mod uses. */
    public enum class_371 {
        field_2218,
        field_2220,
        field_36445,
        field_39915
    }
}
