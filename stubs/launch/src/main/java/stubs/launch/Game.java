/*
 * Stand-in, not the real thing: the part of a loader's game stand-in that the console drives.
 */
package stubs.launch;

import java.nio.file.Path;
import java.util.List;

/**
 * A game stand-in with a loader, as the console drives it. Each loader's stand-in implements this in a class named
 * by {@link Launcher}; the class is loaded through the game class loader after the mods' mixin configs are in place.
 */
public interface Game {
    /** Finds the mods from their metadata, starts them as the loader would, then starts the game on its title screen. */
    void start(Path gameDirectory);

    /** One client tick: the game's own tick work, then the loader's end-of-tick events. */
    void tick();

    /** The host opens a screen: title, controls, world, chat, inventory or none. */
    void screen(String name);

    /** Presses and releases a key (a GLFW key name such as "k", "escape", "left.shift", "f1") through the keyboard handler. */
    void key(String key, boolean ctrl, boolean shift, boolean alt);

    /** Presses and releases a mouse button through the mouse handler, with the modifier keys held meanwhile. */
    void mouse(int button, boolean ctrl, boolean shift, boolean alt);

    /** Clicks the widget or list entry whose shown text contains the given text; false when there is none. */
    boolean click(String text);

    /** Types characters into the focused text box. */
    void type(String text);

    /** Puts an item into the player's inventory (only "backpack" is known, and only where the loader has it). */
    void give(String item);

    /** The current screen: its title, every string drawn, each widget's text and whether it is active, then the toasts since the last call. */
    List<String> show();
}
