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
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The client. Member names are Forge's runtime (SRG) names where CONTROL Keybind's Forge code uses them. */
public class Minecraft {
    private static Minecraft instance;

    /** gameDirectory */
    public final File f_91069_;
    public final Font font = new Font();
    public final Options options;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    /** screen */
    public Screen f_91080_;
    public ClientLevel level;
    /** player */
    public LocalPlayer f_91074_;

    private final Window window = new Window();
    private final LanguageManager languageManager = new LanguageManager();
    private final ResourceManager resourceManager;
    private final ToastComponent toasts = new ToastComponent();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Starts the client: resources and language from the packs, options (with the mods' key mappings), title screen. */
    public Minecraft(File gameDirectory, List<Path> resourcePacks) {
        instance = this;
        this.f_91069_ = gameDirectory;
        this.resourceManager = new ReloadableResourceManager(resourcePacks);
        Language.inject(Language.loadFrom(resourceManager));
        this.keyboardHandler = new KeyboardHandler(this);
        this.mouseHandler = new MouseHandler(this);
        this.options = new Options(this, gameDirectory);
        m_91152_(new TitleScreen());
    }

    /** getInstance() */
    public static Minecraft m_91087_() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** getLaunchedVersion() */
    public String m_91388_() {
        // Fixed here, while the real client returns the version it was launched with.
        return "1.20.1";
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** getToasts() */
    public ToastComponent m_91300_() {
        return toasts;
    }

    /** Runs the task on the client thread, at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * setScreen(screen): shows a screen (none: the title screen outside a world). The old screen gets Forge's Closing
     * event and its removed(); the new one is initialised for the window, which fires its Init events.
     */
    public void m_91152_(Screen newScreen) {
        // Unlike the real client, a null screen with a dead player does not bring up the death
        // screen. No ScreenEvent.Opening is posted either, so nothing can cancel or replace the
        // new screen.
        if (newScreen == null && level == null) {
            newScreen = new TitleScreen();
        }
        Screen old = f_91080_;
        if (old != null && newScreen != old) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        f_91080_ = newScreen;
        // Going to no screen does not grab the mouse back, as the real client does.
        if (newScreen != null) {
            if (old == null) {
                mouseHandler.releaseMouse();
            }
            KeyMapping.releaseAll();
            newScreen.added();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
            if (f_91080_ == newScreen) {
                newScreen.mouseMoved(mouseHandler.xpos(), mouseHandler.ypos());
            }
        }
    }

    /** Joins a (stand-in) world with a player; no screen is open then. */
    public void enterWorld() {
        level = new ClientLevel();
        f_91074_ = new LocalPlayer();
        m_91152_(null);
    }

    /** Leaves the world for the title screen. */
    public void leaveWorld() {
        level = null;
        f_91074_ = null;
        m_91152_(new TitleScreen());
    }

    /** One client tick: Forge's ClientTickEvent START, queued tasks, the screen's tick or the world's key handling, END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        for (int queued = tasks.size(); queued > 0; queued--) {
            tasks.remove().run();
        }
        if (f_91080_ != null) {
            f_91080_.tick();
        } else if (f_91074_ != null) {
            handleKeybinds();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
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
                f_91074_.getInventory().selected = slot;
            }
        }
        while (options.keySocialInteractions.consumeClick()) {
            // no server, so no one to interact with
        }
        while (options.keyInventory.consumeClick()) {
            m_91152_(new InventoryScreen(f_91074_));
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
        if (f_91080_ == null && options.keyChat.consumeClick()) {
            m_91152_(new ChatScreen(""));
        }
        if (f_91080_ == null && options.keyCommand.consumeClick()) {
            m_91152_(new ChatScreen("/"));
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
