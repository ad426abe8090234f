/* Stand-in for Minecraft's TranslatableContents, not the real class: a translation key with format arguments. */
package net.minecraft.network.chat.contents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    /** The translation with %s / %1$s filled in; the key itself when there is no translation or it is malformed. */
    @Override
    public String text() {
        Language language = Language.getInstance();
        String pattern = fallback == null ? language.getOrDefault(key) : language.getOrDefault(key, fallback);
        StringBuilder out = new StringBuilder();
        Matcher matcher = FORMAT.matcher(pattern);
        int next = 0;
        int end = 0;
        try {
            while (matcher.find()) {
                out.append(pattern, end, matcher.start());
                end = matcher.end();
                if (matcher.group(2).equals("%")) {
                    out.append('%');
                    continue;
                }
                // %d is filled in here like %s, but the game's TranslatableContents accepts only
                // %s and %% and treats any other conversion as malformed.
                if (!matcher.group(2).equals("s") && !matcher.group(2).equals("d")) {
                    return pattern;
                }
                int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
                Object arg = args[index];
                out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            }
        } catch (IndexOutOfBoundsException malformed) {
            return key;
        }
        return out.append(pattern.substring(end)).toString();
    }
}
