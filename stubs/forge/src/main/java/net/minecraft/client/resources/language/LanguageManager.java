/* Stand-in for Minecraft's LanguageManager, not the real class: the game runs in English (en_us). */
package net.minecraft.client.resources.language;

public class LanguageManager {
    public String getSelected() {
        return "en_us";
    }
}
