/* Stand-in for Minecraft's Minecraft client (class_310), not the real class: only what CONTROL Keybind calls (plain names for the rest). */
package net.minecraft;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * The client: options, font, resources, input handlers, the open screen and the world. Tasks given to
 * {@link #execute} run at the start of the next tick.
 */
public class class_310 implements Executor {
    private static class_310 instance;

    /** The window handle the input events carry. */
    public final long window = 1L;
    /** The GUI-scaled window size screens are laid out in. */
    public final int guiWidth = 427;
    public final int guiHeight = 240;
    /** gameDirectory */
    public final File field_1697;
    /** font */
    public final class_327 field_1772 = new class_327();
    /** options */
    public final class_315 field_1690;
    /** screen */
    public class_437 field_1755;
    /** level */
    public Level field_1687;
    /** player */
    public Player field_1724;
    public final class_309 keyboardHandler = new class_309(this);
    public final class_312 mouseHandler = new class_312(this);
    private final class_3300 resourceManager;
    private final LanguageManager languageManager = new LanguageManager();
    private final ToastComponent toasts = new ToastComponent();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private boolean smoothCamera;

    /**
     * Starts the client. {@code beforeOptions} is where Fabric Loader starts the client entrypoints; {@code packRoots}
     * are the roots whose {@code assets/} make up the resources (the game's first, then the mods').
     */
    public class_310(File gameDirectory, Runnable beforeOptions, List<Path> packRoots) {
        instance = this;
        field_1697 = gameDirectory;
        beforeOptions.run();
        field_1690 = new class_315(this, gameDirectory);
        resourceManager = new class_3300(packRoots);
        Language.load(resourceManager);
        method_1507(new class_442());
    }

    /** getInstance() */
    public static class_310 method_1551() {
        return instance;
    }

    /** getLaunchedVersion() */
    public String method_1515() {
        // This is a fixed value in this stub. The game returns the version string the launcher
        // passed in.
        return "1.20.1";
    }

    /** getLanguageManager() */
    public LanguageManager method_1526() {
        return languageManager;
    }

    /** getToasts() */
    public ToastComponent method_1566() {
        return toasts;
    }

    /** getResourceManager() */
    public class_3300 method_1478() {
        return resourceManager;
    }

    @Override
    public void execute(Runnable task) {
        // Tasks are always queued here. The game runs a task at once when it is called on its own
        // thread outside a running task.
        tasks.add(task);
    }

    /**
     * setScreen(screen): the old screen is removed, the new one laid out at the window's size. With no screen and no
     * world the title screen opens.
     */
    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) {
            screen = new class_442();
        }
        class_437 old = field_1755;
        if (old != null && screen != old) {
            old.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            class_304.releaseAll();
            screen.method_25423(this, guiWidth, guiHeight);
        }
    }

    /** Joins a world: a level and a player, no screen. */
    public void joinWorld() {
        field_1687 = new Level();
        field_1724 = new Player();
        method_1507(null);
    }

    /** Leaves the world for the title screen. */
    public void disconnect() {
        field_1687 = null;
        field_1724 = null;
        method_1507(new class_442());
    }

    /** One client tick: the queued tasks, the screen's tick, then (in a world with no screen) the key mappings' clicks. */
    public void tick() {
        for (int pending = tasks.size(); pending > 0; pending--) {
            tasks.remove().run();
        }
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        if (field_1687 != null && field_1755 == null) {
            handleKeybinds();
        }
    }

    private void handleKeybinds() {
        class_315 options = field_1690;
        while (options.keyTogglePerspective.method_1436()) {
            // The camera turns; nothing here looks through it.
        }
        while (options.keySmoothCamera.method_1436()) {
            smoothCamera = !smoothCamera;
        }
        for (int slot = 0; slot < 9; slot++) {
            while (options.keyHotbarSlots[slot].method_1436()) {
                field_1724.selectedSlot = slot;
            }
        }
        while (options.keyInventory.method_1436()) {
            method_1507(new InventoryScreen(field_1724));
        }
        while (options.keyChat.method_1436()) {
            method_1507(new ChatScreen(""));
        }
        if (field_1755 == null && options.keyCommand.method_1436()) {
            method_1507(new ChatScreen("/"));
        }
        while (options.keyDrop.method_1436()) {
            // The whole slot entry is removed here. The game drops one item of the selected stack,
            // or the whole stack with Ctrl held.
            field_1724.drop();
        }
        // The others act through their held state, or on the world, which the stand-in leaves out; their clicks are used up.
        for (class_304 mapping : List.of(options.keyAttack, options.keyUse, options.keyPickItem, options.keySwapOffhand,
                options.keySocialInteractions, options.keyAdvancements, options.keyUp, options.keyLeft, options.keyDown,
                options.keyRight, options.keyJump, options.keyShift, options.keySprint, options.keyPlayerList,
                options.keyScreenshot, options.keyFullscreen, options.keySpectatorOutlines,
                options.keySaveHotbarActivator, options.keyLoadHotbarActivator)) {
            while (mapping.method_1436()) {
                // used up
            }
        }
    }

    /** The world the player is in (ClientLevel; plain name, the mod only checks it is there). */
    public static final class Level {
    }

    /** The local player (LocalPlayer; plain name): the selected hotbar slot and the inventory. */
    public static final class Player {
        public int selectedSlot;
        public final List<String> inventory = new ArrayList<>();

        void drop() {
            if (selectedSlot < inventory.size()) {
                inventory.remove(selectedSlot);
            }
        }
    }

    /** The language settings (LanguageManager; plain name). */
    public static final class LanguageManager {
        /** getSelected(): the language code. */
        public String method_4669() {
            // This is a fixed value in this stub. The game returns the language the player chose.
            return "en_us";
        }
    }
}
