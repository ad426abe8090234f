/* Stand-in for Minecraft's Minecraft, not the real class: only what CONTROL Keybind and the game stand-in call. */
package net.minecraft.client;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.locale.Language;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final Options options;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;

    private final Window window = new Window();
    private final LanguageManager languageManager = new LanguageManager();
    private final ResourceManager resourceManager;
    private final ToastComponent toasts = new ToastComponent();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Starts the client: resources and language from the packs, options (with the mods' key mappings), title screen. */
    public Minecraft(File gameDirectory, List<Path> resourcePacks) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.resourceManager = new ReloadableResourceManager(resourcePacks);
        Language.inject(Language.loadFrom(resourceManager));
        this.keyboardHandler = new KeyboardHandler(this);
        this.mouseHandler = new MouseHandler(this);
        this.options = new Options(this, gameDirectory);
        setScreen(new TitleScreen());
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /**
     * A fixed string in this stub; Minecraft returns the version the game was launched with.
     */
    public String getLaunchedVersion() {
        return "1.21";
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ToastComponent getToasts() {
        return toasts;
    }

    /** Runs the task on the client thread, at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Shows a screen (none: the title screen outside a world). The old screen gets NeoForge's Closing event and its
     * removed(); the new one is initialised for the window, which fires its Init events.
     */
    public void setScreen(Screen newScreen) {
        if (newScreen == null && level == null) {
            newScreen = new TitleScreen();
        }
        Screen old = screen;
        if (old != null && newScreen != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        // This stub never posts NeoForge's ScreenEvent.Opening, which in NeoForge can cancel or
        // replace the new screen.
        screen = newScreen;
        // Minecraft grabs the mouse again when no screen is left; this stub never grabs it.
        if (newScreen != null) {
            if (old == null) {
                mouseHandler.releaseMouse();
            }
            KeyMapping.releaseAll();
            newScreen.added();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
            if (screen == newScreen) {
                newScreen.mouseMoved(mouseHandler.xpos(), mouseHandler.ypos());
            }
        }
    }

    /** Joins a (stand-in) world with a player; no screen is open then. */
    public void enterWorld() {
        level = new ClientLevel();
        player = new LocalPlayer();
        setScreen(null);
    }

    /** Leaves the world for the title screen. */
    public void leaveWorld() {
        level = null;
        player = null;
        setScreen(new TitleScreen());
    }

    /** One client tick: NeoForge's tick Pre event, queued tasks, the screen's tick or the world's key handling, Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        for (int queued = tasks.size(); queued > 0; queued--) {
            tasks.remove().run();
        }
        if (screen != null) {
            screen.tick();
        } else if (player != null) {
            handleKeybinds();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The game's own use of the clicks of its key mappings while playing (held keys such as movement use isDown). */
    private void handleKeybinds() {
        while (options.keyTogglePerspective.consumeClick()) {
            // the camera is not modelled
        }
        while (options.keySmoothCamera.consumeClick()) {
            // the camera is not modelled
        }
        for (int slot = 0; slot < 9; slot++) {
            while (options.keyHotbarSlots[slot].consumeClick()) {
                player.getInventory().selected = slot;
            }
        }
        while (options.keySocialInteractions.consumeClick()) {
            // no server, so no one to interact with
        }
        while (options.keyInventory.consumeClick()) {
            setScreen(new InventoryScreen(player));
        }
        while (options.keyAdvancements.consumeClick()) {
            // advancements are not modelled
        }
        while (options.keySwapOffhand.consumeClick()) {
            // the off hand is not modelled
        }
        while (options.keyDrop.consumeClick()) {
            // dropping needs a server
        }
        if (screen == null && options.keyChat.consumeClick()) {
            setScreen(new ChatScreen(""));
        }
        if (screen == null && options.keyCommand.consumeClick()) {
            setScreen(new ChatScreen("/"));
        }
        while (options.keyAttack.consumeClick()) {
            // attacking is not modelled
        }
        while (options.keyUse.consumeClick()) {
            // using items is not modelled
        }
        while (options.keyPickItem.consumeClick()) {
            // picking blocks is not modelled
        }
    }
}
