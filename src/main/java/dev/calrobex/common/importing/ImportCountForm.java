package dev.calrobex.common.importing;

import java.util.Locale;

/**
 * Maps an integer to the small number of Minecraft language plural forms used
 * by the import dialog.
 */
public final class ImportCountForm {
    private ImportCountForm() {}

    /**
     * @param languageCode Minecraft language code, or null for the fallback
     * @param count Count to render
     * @return one, few, or many
     */
    public static String forCount(String languageCode, int count) {
        String language = languageCode == null ? "en_us" : languageCode.toLowerCase(Locale.ROOT);
        // Negative counts take the same form as their absolute value.
        int value = Math.abs(count);
        if (language.startsWith("ru")) {
            int lastTwo = value % 100;
            int last = value % 10;
            // Russian "one" covers 1, 21, 101, while 11 and 111 fall to "many".
            if (last == 1 && lastTwo != 11) return "one";
            // Russian and Polish "few" cover 2-4 and 22-24; 12-14 fall to "many".
            if (last >= 2 && last <= 4 && (lastTwo < 12 || lastTwo > 14)) return "few";
            return "many";
        }
        if (language.startsWith("pl")) {
            int lastTwo = value % 100;
            int last = value % 10;
            // Polish "one" is exactly 1; 21 is "many", unlike Russian.
            if (value == 1) return "one";
            if (last >= 2 && last <= 4 && (lastTwo < 12 || lastTwo > 14)) return "few";
            return "many";
        }
        // Every other language: 1 is "one", and everything else, including 0, is "many".
        return value == 1 ? "one" : "many";
    }
}
