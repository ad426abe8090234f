/*
 * Stand-in, not the real thing: Forge's loader (FML) reduced to finding the mods on the class path and starting
 * them, plus the Minecraft 1.20.1 client stand-in driven by the console.
 */
package stubs.forge;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.controls.KeyBindsScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.IModBusEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.moddiscovery.ModFile;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;
import net.p3pp3rf1y.sophisticatedbackpacks.init.ModItems;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import stubs.launch.Game;

public final class ForgeGame implements Game {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String FORGE_VERSION = "47.3.0";
    private static final String BACKPACKS_CLASS = "net.p3pp3rf1y.sophisticatedbackpacks.SophisticatedBackpacks";

    private final ClassLoader classLoader = ForgeGame.class.getClassLoader();
    private final Set<Thread> settledThreads = new HashSet<>();
    private Minecraft minecraft;

    /** Finds the mods (each mods.toml's [[mods]], and the stand-in backpack mod), constructs them, starts the game. */
    @Override
    public void start(Path gameDirectory) {
        settledThreads.addAll(Thread.getAllStackTraces().keySet());
        Path stubRoot = rootOf(ForgeGame.class.getResource("ForgeGame.class"), "stubs/forge/ForgeGame.class");
        List<ModContainer> containers = new ArrayList<>();
        Map<ModContainer, String> modClasses = new LinkedHashMap<>();
        containers.add(new ModContainer(new ModInfo("minecraft", "Minecraft", "1.20.1", new ModFile(stubRoot)), null));
        containers.add(new ModContainer(new ModInfo("forge", "Forge", FORGE_VERSION,
                new ModFile(stubRoot.resolve("modfiles/forge"))), null));
        try {
            for (URL toml : Collections.list(classLoader.getResources(MODS_TOML))) {
                Path root = rootOf(toml, MODS_TOML);
                String text;
                try (InputStream in = toml.openStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                for (Map<String, String> mod : modsOf(text)) {
                    String modId = mod.get("modId");
                    ModContainer container = new ModContainer(new ModInfo(modId, mod.get("displayName"),
                            mod.get("version"), new ModFile(root)), modBus());
                    containers.add(container);
                    String modClass = findModClass(root, modId);
                    if (modClass == null) {
                        LOGGER.warn("No @Mod(\"{}\") class in {}", modId, root);
                    } else {
                        modClasses.put(container, modClass);
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        // The backpack mod is added when its class is on the class path, with fixed id, name and
        // version, and without any mods.toml, whereas FML only loads mods declared in a mods.toml.
        if (classLoader.getResource(BACKPACKS_CLASS.replace('.', '/') + ".class") != null) {
            ModContainer backpacks = new ModContainer(new ModInfo("sophisticatedbackpacks", "Sophisticated Backpacks",
                    "3.20.5", new ModFile(stubRoot.resolve("modfiles/sophisticatedbackpacks"))), modBus());
            containers.add(backpacks);
            modClasses.put(backpacks, BACKPACKS_CLASS);
        }
        ModList.of(containers);
        modClasses.forEach(ForgeGame::construct);
        List<Path> packs = new ArrayList<>();
        for (ModContainer container : containers) {
            Path root = ((ModFile) container.getModInfo().getOwningFile()).getFilePath();
            if (!packs.contains(root)) {
                packs.add(root);
            }
        }
        try {
            Files.createDirectories(gameDirectory);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        minecraft = new Minecraft(gameDirectory.toFile(), packs);
    }

    private static EventBus modBus() {
        return new EventBus(IModBusEvent.class);
    }

    /** Constructs the mod's class with its no-argument constructor, FMLJavaModLoadingContext answering for the mod. */
    private static void construct(ModContainer container, String className) {
        FMLJavaModLoadingContext.setActive(container);
        try {
            Class<?> modClass = Class.forName(className, true, ForgeGame.class.getClassLoader());
            modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException("Mod " + container.getModId() + " failed to start", exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Mod " + container.getModId() + " cannot be constructed", exception);
        } finally {
            FMLJavaModLoadingContext.setActive(null);
        }
    }

    /** The [[mods]] tables of a mods.toml, each as its key = value pairs. */
    static List<Map<String, String>> modsOf(String toml) {
        // Reads mods.toml line by line, unlike FML, which parses it as full TOML. Only [[mods]]
        // tables are kept, and any other bracketed header, such as [[dependencies.x]], ends the
        // current one. A value is a quoted string, a ''' block or bare text cut at #. For example,
        // version = "1.2" # x gives 1.2, and description='''text''' gives text.
        List<Map<String, String>> mods = new ArrayList<>();
        Map<String, String> current = null;
        String[] lines = toml.split("\\R");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].strip();
            if (line.startsWith("[")) {
                current = line.equals("[[mods]]") ? new LinkedHashMap<>() : null;
                if (current != null) {
                    mods.add(current);
                }
            } else if (current != null && !line.startsWith("#") && line.contains("=")) {
                String value = line.substring(line.indexOf('=') + 1).strip();
                if (value.startsWith("'''")) {
                    StringBuilder text = new StringBuilder(value.substring(3));
                    while (!text.toString().contains("'''") && i + 1 < lines.length) {
                        text.append('\n').append(lines[++i]);
                    }
                    // An unclosed ''' reads to the end of the file and yields an empty value,
                    // where a TOML parser would reject the file.
                    value = text.substring(0, Math.max(0, text.indexOf("'''"))).strip();
                } else if (value.startsWith("\"") || value.startsWith("'")) {
                    // A quote with no closing quote yields an empty value here, because the end
                    // index falls back to 1.
                    value = value.substring(1, Math.max(1, value.indexOf(value.charAt(0), 1)));
                } else if (value.contains("#")) {
                    value = value.substring(0, value.indexOf('#')).strip();
                }
                current.put(line.substring(0, line.indexOf('=')).strip(), value);
            }
        }
        return mods;
    }

    /** The class in the root whose @Mod names the mod id, read from the class files without loading them. */
    private static String findModClass(Path root, String modId) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String[] found = new String[1];
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!descriptor.equals(MOD_ANNOTATION)) {
                            return null;
                        }
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                if (name.equals("value") && modId.equals(value)) {
                                    found[0] = reader.getClassName().replace('/', '.');
                                }
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                if (found[0] != null) {
                    return found[0];
                }
            }
        }
        return null;
    }

    /** The class-path root (a folder, or a jar's root) that holds the resource found at the URL. */
    private static Path rootOf(URL resource, String resourceName) {
        try {
            URI uri = resource.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException alreadyOpen) {
                    // opened by an earlier run
                }
            }
            Path path = Path.of(uri);
            for (String ignored : resourceName.split("/")) {
                path = path.getParent();
            }
            return path;
        } catch (URISyntaxException | IOException exception) {
            throw new IllegalStateException("Cannot read the class path at " + resource, exception);
        }
    }

    /**
     * One client tick. The console is not real time: work the game started in the background (such as a screen's
     * search run with CompletableFuture) first finishes, as it would have in the frames between two typed commands.
     */
    @Override
    public void tick() {
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.isDaemon() && settledThreads.add(thread) && thread != Thread.currentThread()) {
                try {
                    thread.join(10_000);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        minecraft.tick();
    }

    @Override
    public void screen(String name) {
        switch (name) {
            case "title" -> minecraft.leaveWorld();
            case "controls" -> minecraft.m_91152_(new KeyBindsScreen(minecraft.f_91080_, minecraft.options));
            case "world" -> {
                if (minecraft.level == null) {
                    minecraft.enterWorld();
                } else {
                    minecraft.m_91152_(null);
                }
            }
            case "chat" -> minecraft.m_91152_(new ChatScreen(""));
            case "inventory" -> {
                if (minecraft.f_91074_ == null) {
                    minecraft.enterWorld();
                }
                minecraft.m_91152_(new InventoryScreen(minecraft.f_91074_));
            }
            case "none" -> minecraft.m_91152_(null);
            default -> throw new IllegalArgumentException("unknown screen: " + name);
        }
    }

    /** Presses and releases the key through the keyboard handler, the asked modifier keys held down meanwhile. */
    @Override
    public void key(String key, boolean ctrl, boolean shift, boolean alt) {
        int code = InputConstants.keyCodeOf(key.startsWith("key.keyboard.") ? key.substring(13) : key);
        if (code == -1) {
            throw new IllegalArgumentException("unknown key: " + key);
        }
        long window = minecraft.getWindow().getWindow();
        withModifiers(ctrl, shift, alt, modifiers -> {
            press(window, code, true, modifiers);
            press(window, code, false, modifiers);
        });
    }

    /** Holds the modifier keys down (pressed through the keyboard handler) while the action runs with their bits. */
    private void withModifiers(boolean ctrl, boolean shift, boolean alt, IntConsumer action) {
        long window = minecraft.getWindow().getWindow();
        int[][] modifierKeys = {{InputConstants.KEY_LCONTROL, 2, ctrl ? 1 : 0}, {InputConstants.KEY_LSHIFT, 1, shift ? 1 : 0},
                {InputConstants.KEY_LALT, 4, alt ? 1 : 0}};
        int modifiers = 0;
        for (int[] modifier : modifierKeys) {
            if (modifier[2] == 1) {
                press(window, modifier[0], true, modifiers);
                modifiers |= modifier[1];
            }
        }
        action.accept(modifiers);
        for (int i = modifierKeys.length - 1; i >= 0; i--) {
            if (modifierKeys[i][2] == 1) {
                modifiers &= ~modifierKeys[i][1];
                press(window, modifierKeys[i][0], false, modifiers);
            }
        }
    }

    private void press(long window, int code, boolean down, int modifiers) {
        minecraft.getWindow().setKeyHeld(code, down);
        minecraft.keyboardHandler.keyPress(window, code, 0, down ? 1 : 0, modifiers);
    }

    @Override
    public void mouse(int button, boolean ctrl, boolean shift, boolean alt) {
        withModifiers(ctrl, shift, alt, modifiers -> mouse(button, modifiers));
    }

    private void mouse(int button, int modifiers) {
        long window = minecraft.getWindow().getWindow();
        minecraft.mouseHandler.onPress(window, button, 1, modifiers);
        minecraft.mouseHandler.onPress(window, button, 0, modifiers);
    }

    /** Moves the mouse onto the widget, list row or item slot showing the text (an exact match first) and clicks. */
    @Override
    public boolean click(String text) {
        Screen screen = minecraft.f_91080_;
        double[] target = screen == null ? null : find(screen, text, true);
        target = target != null || screen == null ? target : find(screen, text, false);
        if (target == null) {
            return false;
        }
        long window = minecraft.getWindow().getWindow();
        minecraft.mouseHandler.onMove(window, target[0], target[1]);
        mouse(0, 0);
        return true;
    }

    /** Where the text is shown: on a widget first, then on a list row, then as the item in a slot. */
    private static double[] find(Screen screen, String text, boolean exact) {
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget
                    && !(child instanceof EditBox) && !(child instanceof MultiLineEditBox) && widget.isActive()
                    && shows(widget.getMessage().getString(), text, exact)) {
                return new double[] {widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0};
            }
        }
        for (GuiEventListener child : screen.children()) {
            double[] row = child instanceof AbstractSelectionList<?> list ? findRow(list, text, exact) : null;
            if (row != null) {
                return row;
            }
        }
        if (screen instanceof AbstractContainerScreen<?> container) {
            for (Slot slot : container.getMenu().slots) {
                if (slot.hasItem() && shows(slot.m_7993_().getHoverName().getString(), text, exact)) {
                    int[] center = container.slotCenter(slot);
                    return new double[] {center[0], center[1]};
                }
            }
        }
        return null;
    }

    private static <E extends AbstractSelectionList.Entry<E>> double[] findRow(AbstractSelectionList<E> list,
                                                                              String text, boolean exact) {
        for (int index = 0; index < list.children().size(); index++) {
            E entry = list.children().get(index);
            if (entry instanceof ObjectSelectionList.Entry<?> row && shows(row.getNarration().getString(), text, exact)) {
                list.ensureVisible(entry);
                return new double[] {list.getRowLeft() + list.getRowWidth() / 2.0,
                        list.getRowTop(index) + (list.getItemHeight() - 4) / 2.0};
            }
        }
        return null;
    }

    private static boolean shows(String shown, String text, boolean exact) {
        return exact ? shown.equals(text) : shown.contains(text);
    }

    @Override
    public void type(String text) {
        long window = minecraft.getWindow().getWindow();
        text.codePoints().forEach(codePoint -> minecraft.keyboardHandler.charTyped(window, codePoint, 0));
    }

    @Override
    public void give(String item) {
        if (!item.equals("backpack")) {
            throw new IllegalArgumentException("unknown item: " + item + " (only backpack)");
        }
        if (!ModList.get().isLoaded("sophisticatedbackpacks")) {
            throw new IllegalStateException("Sophisticated Backpacks is not loaded");
        }
        if (minecraft.f_91074_ == null) {
            throw new IllegalStateException("no player: enter a world first");
        }
        minecraft.f_91074_.getInventory().add(new ItemStack(ModItems.BACKPACK));
    }

    @Override
    public List<String> show() {
        List<String> lines = new ArrayList<>();
        Screen screen = minecraft.f_91080_;
        if (screen == null) {
            lines.add("screen none" + (minecraft.level != null ? " (world)" : ""));
        } else {
            lines.add("screen " + screen.getClass().getSimpleName() + ": " + screen.getTitle().getString());
            GuiGraphics graphics = new GuiGraphics();
            screen.render(graphics, (int) minecraft.mouseHandler.xpos(), (int) minecraft.mouseHandler.ypos(), 0f);
            graphics.drawnStrings().stream().filter(text -> !text.isBlank()).forEach(text -> lines.add("  text " + text));
            for (GuiEventListener child : screen.children()) {
                if (child instanceof AbstractSelectionList<?> list) {
                    for (Object entry : list.children()) {
                        if (entry instanceof ObjectSelectionList.Entry<?> row) {
                            lines.add("  entry [" + row.getNarration().getString() + "]");
                        }
                    }
                } else if (child instanceof EditBox box) {
                    lines.add("  edit [" + box.getValue() + "]" + (box.isFocused() ? " focused" : ""));
                } else if (child instanceof MultiLineEditBox box) {
                    lines.add("  edit [" + box.getValue() + "]" + (box.isFocused() ? " focused" : ""));
                } else if (child instanceof AbstractWidget widget && widget.visible) {
                    lines.add("  button [" + widget.getMessage().getString() + "]" + (widget.active ? "" : " inactive"));
                }
            }
        }
        minecraft.m_91300_().takeShown().forEach(toast -> lines.add("toast " + toast));
        return lines;
    }
}
