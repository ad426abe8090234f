/* Stand-in for Minecraft's TranslatableContents (class_2588), not the real class: only what CONTROL Keybind calls. */
package net.minecraft;

/** A translation key with its arguments, formatted with the loaded language when read. */
public final class class_2588 implements class_2561.Contents {
    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args.clone();
    }

    /** getKey() */
    public String method_11022() {
        return key;
    }

    @Override
    public String text() {
        return format(Language.get(key), args);
    }

    /** Fills {@code %s}, {@code %1$s} and {@code %%} in a translation; a missing argument leaves its placeholder. */
    static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i++;
                continue;
            }
            int end = i + 1;
            while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) {
                end++;
            }
            int index;
            if (end < pattern.length() && pattern.charAt(end) == 's' && end == i + 1) {
                index = next++;
            } else if (end > i + 1 && end + 1 < pattern.length() && pattern.charAt(end) == '$' && pattern.charAt(end + 1) == 's') {
                index = Integer.parseInt(pattern.substring(i + 1, end)) - 1;
                end++;
            } else {
                out.append(c);
                continue;
            }
            // Only this placeholder stays here. When an argument is missing, the game instead
            // shows the whole translation unfilled.
            if (index < 0 || index >= args.length) {
                out.append(pattern, i, end + 1);
            } else {
                Object arg = args[index];
                out.append(arg instanceof class_2561 component ? component.getString() : String.valueOf(arg));
            }
            i = end;
        }
        return out.toString();
    }
}
