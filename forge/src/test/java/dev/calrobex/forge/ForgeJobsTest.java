/*
 * Runs scripted console sessions of the game against the Forge integration, limited to what
 * differs from Fabric. The differences checked are the "CTRL + K" wording, modifier suffixes in
 * options.txt, Forge key conflict contexts deciding which mappings clash, and profiles that record
 * a context. Each test resolves tmp/home and tmp/game directly, and every play with the "forge"
 * loader name shares the store under home. ZoomHelperMod adds mappings with GUI, IN_GAME and
 * JeiGuiContext contexts plus a probe, and prints "map opened" and probe lines the tests count or
 * search for.
 */
package dev.calrobex.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stubs.launch.ConsolePlays.WAIT;
import static stubs.launch.ConsolePlays.inOrder;
import static stubs.launch.ConsolePlays.shows;
import static stubs.launch.ConsolePlays.write;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import dev.calrobex.client.CalroBexClient;
import dev.calrobex.common.keybind.RuntimeConflict;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.launch.ConsolePlays;

/** The Forge jobs of JOBS.md through the console, kept to what the Forge path adds; every play starts a fresh game. */
class ForgeJobsTest {
    /**
     * Newline-separated commands: a tick, Not Now on the import prompt, then the world.
     */
    private static final String WORLD = "tick\nclick Not Now\nscreen world";
    /**
     * Used both as options.txt content and, split on newlines, as the expected lines; map on M
     * only means something because ZoomHelperMod registers that mapping.
     */
    private static final String DROP_G_MAP_M = "key_key.drop:key.keyboard.g\nkey_key.calrobextest.map:key.keyboard.m";

    @TempDir
    Path tmp;

    @Test
    void job01_03_startRegistersTheHelpKeyAndTheControlsScreenGetsTheButton() throws Exception {
        String out = play("tick", "click Not Now", "screen controls", "click CONTROL Keybind", "show", "click Back",
                "show");
        // Checks the order across the whole log: init line, main screen, Key Binds screen, the
        // help entry, then the injected button.
        inOrder(out, "CONTROL Keybind client integration initialized", "screen CalroBexMainScreen: CONTROL Keybind",
                "screen KeyBindsScreen", "entry [Key Help: CTRL + K]", "button [CONTROL Keybind]");
        // Counts with split limit -1, where pieces minus one equals matches, in the Key Binds
        // snapshot after Back; exactly one button.
        assertEquals(1, shows(out).get(1).split("button \\[CONTROL Keybind]", -1).length - 1);
    }

    @Test
    void job02_firstTicksSaveTheForgeProfileAndShowTheTips() throws Exception {
        List<String> shows = shows(play("tick", "show", "click Not Now", "screen world", "tick 100", "show", "tick",
                "show"));
        // Forge names the help key "CTRL + K".
        String tip = "toast CONTROL Keybind: Press CTRL + K, then any key, to see what that key does.";
        // The tip shows on the title, is gone after 100 ticks in the world, and shows again one
        // tick later.
        assertTrue(shows.get(0).contains(tip) && !shows.get(1).contains("toast") && shows.get(2).contains(tip));
        JsonObject profile = store().getAsJsonArray("profiles").get(0).getAsJsonObject();
        assertEquals("Forge", profile.get("loader").getAsString());
        assertEquals("1.20.1", profile.get("minecraftVersion").getAsString());
        assertTrue(profile.get("mods").toString().contains("\"displayName\":\"Zoom Helper\""));
    }

    @Test
    void job05_keyHelpByAForgeModifierAndMouseButtonOnAScreenAndInTheWorld() throws Exception {
        // The ":SHIFT" suffix makes Shift a Forge modifier of the help key, and the tip wording
        // follows it.
        options("key_key.calrobex.help:key.mouse.4:SHIFT");
        // Mouse 3 without Shift leaves the inventory (snapshot 1); with Shift it opens capture,
        // and escape returns to the inventory (snapshot 3).
        List<String> shows = shows(play("tick", "show", "click Not Now", "screen inventory", "mouse 3", "show",
                "mouse 3 shift", "show", "key escape", "show", "screen world", "key k ctrl", "show", "mouse 3 shift",
                "key q", "show"));
        assertTrue(shows.get(0).contains("toast CONTROL Keybind: Press SHIFT + Button 4, then any key"));
        assertTrue(shows.get(1).startsWith("screen Inventory") && shows.get(3).startsWith("screen Inventory"));
        inOrder(shows.get(2), "screen KeyHelpCaptureScreen", "Press the key you want to check.");
        // In the world, Ctrl+K no longer opens help; Shift plus the mouse command then Q reports Q
        // as fine.
        assertTrue(shows.get(4).startsWith("screen none (world)"));
        inOrder(shows.get(5), "screen KeyHelpScreen", "text Q", "Nothing is wrong with this key.");
    }

    @Test
    void job06_quickFixAndCustomKeyJudgedByForgeContexts() throws Exception {
        // Screenshot on Q, save hotbar on L, and zoom (GUI context) on Z.
        options("key_key.screenshot:key.keyboard.q", "key_key.saveToolbarActivator:key.keyboard.l",
                "key_key.zoomview:key.keyboard.z");
        // W asks for confirmation because of Walk Forwards; Z is accepted with no prompt although
        // Zoom View holds it, since the two mappings' contexts do not clash.
        List<String> shows = shows(play(WORLD, "key k ctrl", "key q", "click Take Screenshot", "click V", "show",
                "key k ctrl", "key l", "click Save Hotbar Activator", "click Choose Another Key...", "key w", "show",
                "click Choose Another", "key z", "show"));
        assertTrue(shows.get(0).startsWith("screen none (world)") && shows.get(2).startsWith("screen none (world)"));
        inOrder(shows.get(1), "text W", "This key is already used by:", "Walk Forwards", "[Use Anyway]");
        // Both rebinds must be in options.txt.
        assertOptions("key_key.screenshot:key.keyboard.v", "key_key.saveToolbarActivator:key.keyboard.z");
    }

    @Test
    void job07_forgeClicksEveryActiveMappingSoTheUnusedOneIsBlocked() throws Exception {
        // Three mappings on Z: screenshot, zoom in the GUI context and map in the IN_GAME context.
        options("key_key.screenshot:key.keyboard.z", "key_key.zoomview:key.keyboard.z",
                "key_key.calrobextest.map:key.keyboard.z");
        // Forge clicks every active mapping, so each of the three presses prints "map opened"
        // once.
        String out = play(WORLD, "key z", "tick 2", "key z", "tick 2", "key z", "tick 2", WAIT, "tick", "show");
        assertEquals(3, out.split("map opened", -1).length - 1, out);
        // Screenshot is reported as blocked by Open Map, not by Zoom View, which is inactive in
        // the world.
        assertTrue(shows(out).get(0).contains(
                "toast CONTROL Keybind: Take Screenshot was blocked by Open Map. Press CTRL + K for help."), out);
    }

    @Test
    void job08_textBoxKeepsKeysFromMappingsAndKeyHelp() throws Exception {
        options("key_key.drop:key.keyboard.backspace", "key_key.screenshot:key.keyboard.backspace");
        // Two Backspaces in chat take "hello" to "hel" with no blocked toast; after Enter, Ctrl+K
        // opens capture again.
        List<String> shows = shows(play(WORLD, "show", "screen chat", "type hello", "key k ctrl", "key backspace",
                "tick 2", "key backspace", "tick 2", WAIT, "tick", "show", "key enter", "key k ctrl", "show"));
        inOrder(shows.get(1), "screen ChatScreen", "edit [hel] focused");
        assertFalse(shows.get(1).contains("toast"));
        assertTrue(shows.get(2).startsWith("screen KeyHelpCaptureScreen"));
    }

    @Test
    void job09_importFromAForgeInstanceIntoForgeMappings() throws Exception {
        // A MultiMC-style instance with a Forge component, so it is listed as Forge.
        Path survival = tmp.resolve("home/.local/share/multimc/instances/survival");
        write(survival.resolve("instance.cfg"), "name=Survival Pack");
        write(survival.resolve("mmc-pack.json"), "{\"components\":[{\"uid\":\"net.minecraft\",\"version\":\"1.20.1\"},"
                + "{\"uid\":\"net.minecraftforge\"}]}");
        write(survival.resolve(".minecraft/options.txt"), DROP_G_MAP_M);
        // No Not Now: the first tick's prompt is answered Yes, which opens the browser directly.
        List<String> shows = shows(play("tick", "click Yes, Choose an Instance", "tick", "show",
                "click Survival Pack", "click Import", "click Import 2", "show"));
        // Forge entries use the name — version — loader format.
        assertTrue(shows.get(0).contains("entry [Survival Pack — 1.20.1 — Forge]"));
        assertTrue(shows.get(1).contains("text Imported 2 controls."));
        assertOptions(DROP_G_MAP_M.split("\n"));
    }

    @Test
    void job11_savedForgeProfileIsOfferedAndImported() throws Exception {
        // A first play in another directory saves a Forge profile with two controls.
        write(tmp.resolve("first/options.txt"), DROP_G_MAP_M);
        play(tmp.resolve("first"), "tick");
        List<String> shows = shows(play("tick", "show", "click Import", "show"));
        inOrder(shows.get(0), "screen MigrationPromptScreen", "Ready to import: 2", "[Import]", "[Later]");
        // Forge shows the title screen as TitleScreen.
        inOrder(shows.get(1), "screen TitleScreen", "toast CONTROL Keybind: Your controls were imported.");
        assertOptions(DROP_G_MAP_M.split("\n"));
    }

    @Test
    void job12_13_guiAndInGameActionsOnOneKeyAreToldApartAndNamedByTheirMod() throws Exception {
        // Z as in job07, plus recipes on X in JeiGuiContext.
        options("key_key.screenshot:key.keyboard.z", "key_key.zoomview:key.keyboard.z",
                "key_key.calrobextest.map:key.keyboard.z", "key_key.calrobextest.recipes:key.keyboard.x");
        List<String> shows = shows(play(WORLD, "key k ctrl", "key z", "show", "click Cancel", "key k ctrl", "key x",
                "show", "click Back", "screen inventory", "key k ctrl", "key z", "show", "click Cancel", "key k ctrl",
                "key x", "show"));
        // In the world, Z lists the IN_GAME map and not the GUI zoom, and the owning mod is named
        // from its language file.
        inOrder(shows.get(0), "2 actions use Z.", "text Zoom Helper", "[Open Map]", "[Take Screenshot]");
        // On the inventory screen the GUI zoom replaces the map.
        inOrder(shows.get(2), "2 actions use Z.", "text Zoom Helper", "[Zoom View]", "[Take Screenshot]");
        assertFalse(shows.get(0).contains("Zoom View") || shows.get(2).contains("Open Map"));
        // In the world, X reports nothing wrong because recipes is a GUI-context mapping.
        assertTrue(shows.get(1).contains("Nothing is wrong with this key."));
        // On the inventory screen, X lists recipes beside the vanilla Load Hotbar Activator.
        inOrder(shows.get(3), "2 actions use X.", "[Show Recipes]", "[Load Hotbar Activator]");
    }

    @Test
    void job13_backpackKeyCountsWithABackpackOrOverOneInAContainer() throws Exception {
        // B on save hotbar; a backpack mod's Open Backpack on B only counts in some states.
        options("key_key.saveToolbarActivator:key.keyboard.b");
        // Snapshots: world without a backpack, world after "give backpack", the inventory, then
        // after clicking Backpack.
        List<String> shows = shows(play(WORLD, "key k ctrl", "key b", "show", "click Back", "give backpack",
                "key k ctrl", "key b", "show", "click Cancel", "screen inventory", "key k ctrl", "key b", "show",
                "click Back", "click Backpack", "key k ctrl", "key b", "show"));
        // Without a backpack in the world, and on the inventory screen, B has no conflict.
        assertTrue(shows.get(0).contains("Nothing is wrong") && shows.get(2).contains("Nothing is wrong"));
        inOrder(shows.get(1), "2 actions use B.", "text Sophisticated Backpacks", "[Save Hotbar", "[Open Backpack]");
        inOrder(shows.get(3), "2 actions use B.", "[Save Hotbar Activator]", "[Open Backpack]");
    }

    @Test
    void job14_closingAScreenSavesTheProfileWithForgeContexts() throws Exception {
        options("key_key.drop:key.keyboard.g");
        // Reset Keys puts drop back on Q; "screen none" closes the screen, which saves the
        // profile.
        play("tick", "click Not Now", "screen controls", "click Reset Keys", "screen none");
        // Forge profiles record the category Forge reports and the mapping's conflict context.
        assertTrue(store().getAsJsonArray("profiles").toString().contains("\"translationKey\":\"key.drop\","
                + "\"category\":\"key.categories.inventory\",\"key\":\"key.keyboard.q\",\"context\":\"UNIVERSAL\""));
    }

    /** Also job 4's "Restore ignored conflicts": shown once one is ignored, gone when restored. */
    @Test
    void job15_publicCallsWorkWhenAnotherModCallsThem() throws Exception {
        // The current game and the other directory both put screenshot on Q, giving one conflict
        // to probe.
        options("key_key.screenshot:key.keyboard.q");
        write(tmp.resolve("other/options.txt"), "key_key.screenshot:key.keyboard.q");
        play(tmp.resolve("other"), "tick");
        String out = play(WORLD, "show", "key f9", "tick", "show", "screen controls", "click CONTROL Keybind", "show",
                "click Restore Ignored Conflicts", "show");
        // On Forge the group identity carries the UNIVERSAL context.
        String group = "key.keyboard.q|UNIVERSAL|unknown:key.drop,unknown:key.screenshot";
        inOrder(out, "probe conflicts [key.drop+key.screenshot]", "probe conflictFor " + group,
                "probe groups [" + group + "=IGNORED]", "probe savedProfiles 1");
        List<String> shows = shows(out);
        // Snapshot 1 holds the tip shown by the probe; then Restore is offered (snapshot 2) and
        // gone after restoring (snapshot 3).
        assertTrue(shows.get(1).contains("toast CONTROL Keybind: Press CTRL + K"));
        assertTrue(shows.get(2).contains("button [Restore Ignored Conflicts]") && !shows.get(3).contains("Restore"));
        // Restoring empties the stored list, while tips stay off.
        assertEquals("[]", store().get("ignoredConflicts").toString());
        assertFalse(store().get("helpTipsEnabled").getAsBoolean());
    }

    /** A second mod ("Zoom Helper", see the test resources' mods.toml), started by Forge's loader stand-in. */
    @Mod("calrobextest")
    public static final class ZoomHelperMod {
        /** GUI context; its key name has no mod id, so its owner is found from the mod's language file. */
        static final KeyMapping ZOOM = mapping("key.zoomview", KeyConflictContext.GUI);
        /** IN_GAME context; the mod uses its clicks. */
        static final KeyMapping MAP = mapping("key.calrobextest.map", KeyConflictContext.IN_GAME);
        /**
         * In JeiGuiContext, which clashes only with itself, so it never conflicts with the GUI
         * zoom mapping.
         */
        static final KeyMapping RECIPES = mapping("key.calrobextest.recipes", JeiGuiContext.INSTANCE);
        /** F9: makes the public calls of CalroBexClient that no screen makes and prints what they return. */
        static final KeyMapping PROBE = new KeyMapping("key.calrobextest.probe", 298, "key.categories.misc");

        /**
         * Mappings are registered on the mod event bus; the tick listener goes on the Forge event
         * bus.
         */
        public ZoomHelperMod() {
            FMLJavaModLoadingContext.get().getModEventBus().addListener(
                    (RegisterKeyMappingsEvent event) -> Stream.of(ZOOM, MAP, RECIPES, PROBE).forEach(event::register));
            MinecraftForge.EVENT_BUS.addListener(ZoomHelperMod::tick);
        }

        /**
         * Every mapping made here starts at key code -1 in the misc category; the tests bind them
         * through options.txt.
         */
        private static KeyMapping mapping(String name, IKeyConflictContext context) {
            return new KeyMapping(name, context, InputConstants.Type.KEYSYM, -1, "key.categories.misc");
        }

        static void tick(TickEvent.ClientTickEvent event) {
            // The END-phase check sits in the loop condition, so START ticks do nothing; each
            // consumed click prints one line.
            while (event.phase == TickEvent.Phase.END && MAP.consumeClick()) {
                System.out.println("map opened");
            }
            while (event.phase == TickEvent.Phase.END && PROBE.consumeClick()) {
                System.out.println("probe conflicts " + CalroBexClient.manualConflicts().stream()
                        .map(found -> found.first().translationKey() + "+" + found.second().translationKey()).toList());
                // get(0) throws if there is no group, so tests create a conflict before pressing
                // F9.
                RuntimeConflict conflict = CalroBexClient.conflictFor(CalroBexClient.manualConflictGroups().get(0));
                System.out.println("probe conflictFor " + conflict.identity());
                CalroBexClient.ignoreRuntimeConflict(conflict);
                System.out.println("probe groups " + CalroBexClient.manualConflictGroups().stream()
                        .map(group -> group.identity() + "=" + group.status()).toList());
                CalroBexClient.setHelpTipsEnabled(false);
                // The tests expect this tip to show even though tips were just turned off.
                CalroBexClient.showFirstRunTip();
                System.out.println("probe savedProfiles " + CalroBexClient.savedProfiles().size());
            }
        }
    }

    /** JEI's GUI key conflict context, as far as CONTROL Keybind can tell (by the class name). */
    public enum JeiGuiContext implements IKeyConflictContext {
        /**
         * The single value, compared by identity in conflicts.
         */
        INSTANCE;

        @Override
        public boolean isActive() {
            // Active exactly when Forge's GUI context is active.
            return KeyConflictContext.GUI.isActive();
        }

        @Override
        public boolean conflicts(IKeyConflictContext other) {
            // True only for this same constant, so other contexts never clash with it from this
            // side.
            return this == other;
        }
    }

    private String play(Path gameDirectory, String... commands) throws Exception {
        // Every play in a test uses the same home, so the store carries over between them.
        return ConsolePlays.play("forge", tmp.resolve("home"), gameDirectory, commands);
    }

    private String play(String... commands) throws Exception {
        return play(tmp.resolve("game"), commands);
    }

    private void options(String... lines) throws IOException {
        // Replaces options.txt in tmp/game with the given lines, each ended by a newline.
        write(tmp.resolve("game").resolve("options.txt"), String.join("\n", lines) + "\n");
    }

    private void assertOptions(String... lines) throws IOException {
        ConsolePlays.assertOptions(tmp.resolve("game"), lines);
    }

    private JsonObject store() throws IOException {
        return ConsolePlays.store(tmp.resolve("home"));
    }
}
