/*
 * Runs the NeoForge jobs end to end: each test writes options.txt, a store file or other instances
 * into temporary folders, feeds console commands through play, and checks the printed screens,
 * toasts and the JSON store. home and game are reset for every test. play uses game unless it is
 * given another directory, so an earlier play in a second directory can put a profile into the
 * shared store under home before the main play. ZoomHelperMod adds key mappings in GUI and
 * JeiGuiContext contexts to create conflicts that depend on context. Its probe key prints what
 * public CalroBexClient calls return, and job15 checks those lines.
 */
package dev.calrobex.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stubs.launch.ConsolePlays.WAIT;
import static stubs.launch.ConsolePlays.inOrder;
import static stubs.launch.ConsolePlays.shows;
import static stubs.launch.ConsolePlays.write;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import dev.calrobex.common.keybind.ConflictGroup;
import dev.calrobex.common.keybind.RuntimeConflict;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.launch.ConsolePlays;

/** The NeoForge jobs of JOBS.md, played through the stand-in's console; every play starts a fresh game. */
class NeoForgeJobsTest {
    /**
     * Opens a game into the world: one tick, Not Now on the import prompt that job10 shows on a
     * fresh game's first tick, then the world screen.
     */
    private static final String WORLD = "tick\nclick Not Now\nscreen world";
    /**
     * Presses Q three times with two ticks after each press; with Take Screenshot also on Q, job05
     * and job07 show that Drop Selected Item takes the key first.
     */
    private static final String THREE_Q_PRESSES = "key q\ntick 2\nkey q\ntick 2\nkey q\ntick 2";

    /**
     * JUnit gives each test its own temporary folder, so stores, options and instances never carry
     * over between tests.
     */
    @TempDir
    Path tmp;
    /**
     * The user home passed to every play; the store and job09's other launcher instances live
     * under it.
     */
    private Path home;
    /**
     * The main play's game directory; job09 moves it inside home so the import browser has to
     * leave the current instance out.
     */
    private Path game;

    @BeforeEach
    void folders() {
        // Only paths are set here; each test writes its own files under them.
        home = tmp.resolve("home");
        game = tmp.resolve("game");
    }

    @Test
    void job01_startRegistersTheHelpKey() throws Exception {
        // The controls screen lists the mod's entry, with the help key's default CTRL + K, after
        // the start message.
        inOrder(play("tick", "screen controls", "show"), "CONTROL Keybind client integration initialized",
                "entry [CONTROL Keybind]", "entry [Key Help: CTRL + K]");
    }

    @Test
    void job02_firstTicksSaveTheProfileAndShowTheTips() throws Exception {
        // Show 0 comes right after the first tick, show 1 after 100 ticks in the world and show 2
        // one tick later; the tip toast is on the first and the third but not on the second.
        List<String> shows = shows(play("tick", "show", "click Not Now", "screen world", "tick 100", "show", "tick", "show"));
        String tip = "toast CONTROL Keybind: Press CTRL + K, then any key, to see what that key does.";
        assertTrue(shows.get(0).contains(tip));
        assertFalse(shows.get(1).contains("toast"));
        assertTrue(shows.get(2).contains(tip));
        // By now the first run has counted one onboarding session and saved one profile tagged
        // NeoForge and 1.21, with vanilla key.drop among its bindings.
        JsonObject store = store();
        assertEquals(1, store.get("onboardingSessions").getAsInt());
        JsonObject profile = store.getAsJsonArray("profiles").get(0).getAsJsonObject();
        assertEquals("NeoForge", profile.get("loader").getAsString());
        assertEquals("1.21", profile.get("minecraftVersion").getAsString());
        assertTrue(profile.get("bindings").toString().contains("\"translationKey\":\"key.drop\""));
    }

    @Test
    void job03_controlsScreenGetsTheButton() throws Exception {
        // The mod's button opens its main screen; Back returns to the vanilla key binds screen,
        // where the mod's button follows Reset Keys and Done.
        List<String> shows = shows(play("tick", "click Not Now", "screen controls", "click CONTROL Keybind", "show",
                "click Back", "show"));
        assertTrue(shows.get(0).startsWith("screen CalroBexMainScreen: CONTROL Keybind"));
        inOrder(shows.get(1), "screen KeyBindsScreen", "button [Reset Keys]", "button [Done]", "button [CONTROL Keybind]");
    }

    @Test
    void job04_mainScreenRestoresTogglesAndImports() throws Exception {
        // Seeds one ignored conflict (key, context and the two action ids) so the main screen has
        // something to restore.
        write(storeFile(), "{\"version\":1,\"ignoredConflicts\":[\"key.keyboard.q|WORLD|unknown:key.drop,"
                + "unknown:key.screenshot\"],\"helpTipsEnabled\":true,\"onboardingSessions\":1}");
        // Show 0 is the untouched main screen, show 1 comes after restoring and turning the import
        // question off, and show 2 comes after opening the import browser.
        List<String> shows = shows(play("tick", "click Not Now", "screen controls", "click CONTROL Keybind", "show",
                "click Restore Ignored Conflicts", "click Ask to Import Controls: On", "show", "click Import Controls...", "show"));
        inOrder(shows.get(0), "[Import Controls...]", "[Restore Ignored Conflicts]", "[Ask to Import Controls: On]");
        // With nothing left to restore the Restore button is gone, and the toggle reads Off; the
        // store records both changes.
        assertFalse(shows.get(1).contains("Restore"));
        assertTrue(shows.get(1).contains("button [Ask to Import Controls: Off]"));
        assertTrue(shows.get(2).startsWith("screen ImportBrowserScreen: Import Controls From"));
        assertEquals("[]", store().get("ignoredConflicts").toString());
        assertTrue(store().get("neverAskForImports").getAsBoolean());
    }

    @Test
    void job05_keyHelpExplainsAKeyInTheWorld() throws Exception {
        // Puts Take Screenshot on Q, where Drop Selected Item also sits, so Q carries two actions.
        options("key_key.screenshot:key.keyboard.q");
        // Opens Key Help and escapes back to the world, asks about Q for the two-action list,
        // cancels, plays the three presses, asks about Q again to see why Screenshot failed, then
        // asks about Space and opens its controls.
        List<String> shows = shows(play(WORLD, "key k ctrl", "show", "key escape", "show", "key k ctrl", "key q", "show",
                "click Cancel", THREE_Q_PRESSES, "key k ctrl", "key q", "show", "click Back",
                "key k ctrl", "key space", "click Show Controls on This Key", "show"));
        assertTrue(shows.get(0).startsWith("screen KeyHelpCaptureScreen: Key Help"));
        assertTrue(shows.get(1).startsWith("screen none (world)"));
        // After the presses the report names Drop as the action that took the key and suggests V
        // and G ahead of the custom-key choice.
        inOrder(shows.get(2), "2 actions use Q.", "[Drop Selected Item]", "[Take Screenshot]", "[Cancel]");
        inOrder(shows.get(3), "didn't work because Drop", "took the key first.", "Suggested keys:", "button [V]",
                "button [G]", "button [Choose Another Key...]");
        inOrder(shows.get(4), "text Space", "text Minecraft", "text Jump", "button [Back]");
    }

    @Test
    void job05_keyHelpByItsMouseButtonOnAScreenGoesBackThere() throws Exception {
        // Moves the help key to a mouse button; the console's mouse 3 is the press that the
        // capture toast calls Button 4.
        options("key_key.calrobex.help:key.mouse.4");
        // Key Help opened over the inventory returns to the inventory both when it is escaped and
        // after Back from the explanation.
        List<String> shows = shows(play("tick", "click Not Now", "screen inventory", "mouse 3", "show", "key escape",
                "show", "mouse 3", "key e", "show", "click Back", "show"));
        inOrder(shows.get(0), "screen KeyHelpCaptureScreen", "toast CONTROL Keybind: Press Button 4, then any key");
        assertTrue(shows.get(1).startsWith("screen InventoryScreen"));
        inOrder(shows.get(2), "screen KeyHelpScreen", "text E", "Nothing is wrong with this key.");
        // The explanation of E says nothing is wrong, so here Back, not a rebind, is what leaves
        // it.
        assertTrue(shows.get(3).startsWith("screen InventoryScreen"));
    }

    @Test
    void job06_quickFixAndCustomKeyRebindAndSave() throws Exception {
        // Both actions are rebound later through Key Help: Screenshot by a suggested key, Save
        // Hotbar Activator by a key of the player's choice.
        options("key_key.screenshot:key.keyboard.q", "key_key.saveToolbarActivator:key.keyboard.l");
        // Choosing Take Screenshot and then V rebinds it and goes straight back to the world. For
        // the hotbar action, W (Walk Forwards) brings a warning, Choose Another returns to the key
        // prompt, and W with Use Anyway keeps it.
        List<String> shows = shows(play(WORLD, "key k ctrl", "key q", "click Take Screenshot", "click V", "show",
                "key k ctrl", "key l", "click Save Hotbar Activator", "click Choose Another Key...", "show", "key w",
                "show", "click Choose Another", "key w", "click Use Anyway", "show"));
        assertTrue(shows.get(0).startsWith("screen none (world)"));
        inOrder(shows.get(1), "screen CustomKeyScreen: Choose a Key", "Save Hotbar Activator", "Press the key you want to use.");
        inOrder(shows.get(2), "This key is already used by:", "Walk Forwards", "[Use Anyway]", "[Choose Another]");
        assertTrue(shows.get(3).startsWith("screen none (world)"));
        // Both new keys must reach options.txt.
        assertOptions("key_key.screenshot:key.keyboard.v", "key_key.saveToolbarActivator:key.keyboard.w");
    }

    @Test
    void job07_blockedActionGetsAToast() throws Exception {
        options("key_key.screenshot:key.keyboard.q");
        // The toast is looked for only on the tick after WAIT; it names the blocked action and the
        // one that won, and points to the help key.
        List<String> shows = shows(play(WORLD, THREE_Q_PRESSES, WAIT, "tick", "show"));
        assertTrue(shows.get(0).contains(
                "toast CONTROL Keybind: Take Screenshot was blocked by Drop Selected Item. Press CTRL + K for help."));
    }

    @Test
    void job07_competitionOnAScreenThenCoolDownSilencesTheNextConflict() throws Exception {
        // E is also the inventory's key here, and Q carries both Drop and Save Hotbar Activator.
        options("key_key.screenshot:key.keyboard.e", "key_key.saveToolbarActivator:key.keyboard.q");
        // Two E presses on the inventory screen give the shared-key toast, and the Q presses that
        // follow give no toast (the cool-down), yet Key Help still explains that the hotbar action
        // was blocked.
        List<String> shows = shows(play("tick", "click Not Now", "show", "screen inventory", "key e", "tick 2",
                "screen inventory", "key e", "tick 2", WAIT, "tick", "show", THREE_Q_PRESSES, WAIT, "tick", "show",
                "key k ctrl", "key q", "show"));
        assertTrue(shows.get(1).contains("toast CONTROL Keybind: 2 actions share E. Press CTRL + K for help."));
        assertFalse(shows.get(2).contains("toast"));
        assertTrue(shows.get(3).contains("Save Hotbar Activator didn't work because Drop"));
    }

    @Test
    void job08_textBoxKeepsKeysFromMappingsAndKeyHelp() throws Exception {
        // Backspace holds two actions, so any press that reached the mappings would count as a
        // conflict.
        options("key_key.drop:key.keyboard.backspace", "key_key.screenshot:key.keyboard.backspace");
        // With chat focused, CTRL + K must not open Key Help, and two Backspace presses must edit
        // the text, hello (5 letters) down to hel (3), with no toast; after Enter closes chat,
        // CTRL + K opens help again.
        List<String> shows = shows(play(WORLD, "screen chat", "type hello", "key k ctrl", "show", "key backspace",
                "tick 2", "key backspace", "tick 2", WAIT, "tick", "show", "key enter", "key k ctrl", "show"));
        inOrder(shows.get(0), "screen ChatScreen", "edit [hello] focused");
        assertTrue(shows.get(1).startsWith("screen ChatScreen"));
        assertTrue(shows.get(1).contains("edit [hel] focused") && !shows.get(1).contains("toast"));
        assertTrue(shows.get(2).startsWith("screen KeyHelpCaptureScreen"));
    }

    @Test
    void job09_importFromAnotherLauncherInstance() throws Exception {
        // This instance's display name comes from instance.cfg, and its game version and loader
        // come from the component list in mmc-pack.json.
        Path survival = home.resolve(".local/share/multimc/instances/survival");
        write(survival.resolve("instance.cfg"), "name=Survival Pack\n");
        write(survival.resolve("mmc-pack.json"), "{\"components\":[{\"uid\":\"net.minecraft\",\"version\":\"1.21\"},"
                + "{\"uid\":\"net.neoforged\"}]}");
        // Its options move drop to G, keep jump on space and bind an action id that this game
        // lacks.
        write(survival.resolve(".minecraft/options.txt"),
                "key_key.drop:key.keyboard.g\nkey_key.jump:key.keyboard.space\nkey_key.gone.action:key.keyboard.z\n");
        // One instance in each of nine other launcher folder layouts under home; with no metadata,
        // each is listed with Unknown version and Unknown loader.
        List<String> others = List.of(".local/share/PrismLauncher/instances/Creative/minecraft",
                ".local/share/PolyMC/instances/Poly/.minecraft", "Documents/curseforge/minecraft/Instances/Skyblock",
                ".local/share/ModrinthApp/profiles/Speedrun", ".local/share/ATLauncher/instances/Adventure",
                ".local/share/gdlauncher_carbon/data/instances/Carbon/instance", ".ftba/instances/Stoneblock",
                ".minecraft/versions/Isolated", ".technic/modpacks/Tekkit");
        for (String instance : others) {
            write(home.resolve(instance).resolve("options.txt"), "key_key.drop:key.keyboard.j\n");
        }
        // Makes the current game one of the instances under home, which is why no Current entry
        // may appear.
        game = home.resolve(".local/share/PrismLauncher/instances/Current/.minecraft");
        // Drop is on H here, so importing G replaces one changed control.
        options("key_key.drop:key.keyboard.h");
        // Show 0 is the browser after a tick, show 1 the preview for Survival Pack and show 2 the
        // result of Import 1.
        List<String> shows = shows(play("tick", "click Not Now", "screen controls", "click CONTROL Keybind",
                "click Import Controls...", "tick", "show", "click Survival Pack", "click Import", "show",
                "click Import 1", "show"));
        for (String name : List.of("Creative", "Poly", "Skyblock", "Speedrun", "Adventure", "Carbon", "Stoneblock",
                "Isolated", "Tekkit")) {
            assertTrue(shows.get(0).contains("entry [" + name + " — Unknown — Unknown]"), name);
        }
        assertTrue(shows.get(0).contains("entry [Survival Pack — 1.21 — NeoForge]"));
        assertFalse(shows.get(0).contains("Current"));
        // Only drop (H to G) counts: jump is already on space, and the unknown action is reported
        // on its own line.
        inOrder(shows.get(1), "1 control can be imported.", "1 control belongs to an action not found in this game.",
                "1 of your changed controls will be replaced.", "button [Import 1]");
        assertTrue(shows.get(2).contains("text Imported 1 control."));
        assertOptions("key_key.drop:key.keyboard.g");
        // The destination is recorded, so a new play of this game opens on the title screen with
        // no import prompt.
        assertTrue(store().get("completedImportDestinations").toString().contains(game.toString()));
        assertTrue(shows(play("tick", "show")).get(0).startsWith("screen TitleScreen"));
    }

    @Test
    void job10_importPromptOncePerSessionUntilNever() throws Exception {
        // On the first play the prompt shows on the first tick; after Not Now the title screen
        // stays, even after another tick in the same session.
        List<String> first = shows(play("tick", "show", "click Not Now", "show", "screen title", "tick", "show"));
        inOrder(first.get(0), "screen ImportPromptScreen", "[Yes, Choose an Instance]", "[Not Now]", "[Don't Ask Again]");
        assertTrue(first.get(1).startsWith("screen TitleScreen") && first.get(2).startsWith("screen TitleScreen"));
        // A second play asks again; Yes with no other instances opens an empty browser, and Back
        // returns to the title.
        List<String> second = shows(play("tick", "click Yes, Choose an Instance", "tick", "show", "click Back", "show"));
        inOrder(second.get(0), "screen ImportBrowserScreen", "No other game instances found.");
        assertTrue(second.get(1).startsWith("screen TitleScreen"));
        // Don't Ask Again stores neverAskForImports, so a fourth play opens on the title screen.
        assertTrue(shows(play("tick", "click Don't Ask Again", "show")).get(0).startsWith("screen TitleScreen"));
        assertTrue(store().get("neverAskForImports").getAsBoolean());
        assertTrue(shows(play("tick", "show")).get(0).startsWith("screen TitleScreen"));
    }

    @Test
    void job11_savedProfileIsOfferedAndImportedOnce() throws Exception {
        // A second game directory under the same home; its single tick saves a profile with drop
        // on G into the shared store.
        Path first = tmp.resolve("first");
        write(first.resolve("options.txt"), "key_key.drop:key.keyboard.g\n");
        play(first, "tick");
        // The main game offers that profile on its first tick. Import writes drop G into this
        // game's options, shows a toast, adds this game's profile (two in all) and records one
        // handled offer.
        List<String> shows = shows(play("tick", "show", "click Import", "show"));
        inOrder(shows.get(0), "screen MigrationPromptScreen", "We found your controls from another game instance.",
                "Ready to import: 1", "[Import]", "[Later]");
        inOrder(shows.get(1), "screen TitleScreen", "toast CONTROL Keybind: Your controls were imported.");
        assertOptions("key_key.drop:key.keyboard.g");
        assertEquals(2, store().getAsJsonArray("profiles").size());
        assertEquals(1, store().getAsJsonArray("handledMigrationOpportunities").size());
        // The next play shows the general import prompt instead of the offer, since the offer is
        // handled.
        assertTrue(shows(play("tick", "show")).get(0).startsWith("screen ImportPromptScreen"));
    }

    @Test
    void job11_laterAlsoMarksTheOfferHandled() throws Exception {
        Path first = tmp.resolve("first");
        write(first.resolve("options.txt"), "key_key.drop:key.keyboard.g\n");
        play(first, "tick");
        // Later also returns to the title and writes no options.txt, yet it marks the offer
        // handled, so the next play goes on to the import prompt.
        assertTrue(shows(play("tick", "click Later", "show")).get(0).startsWith("screen TitleScreen"));
        assertFalse(Files.exists(game.resolve("options.txt")));
        assertEquals(1, store().getAsJsonArray("handledMigrationOpportunities").size());
        assertTrue(shows(play("tick", "show")).get(0).startsWith("screen ImportPromptScreen"));
    }

    @Test
    void job12_actionsShowTheirModsDisplayName() throws Exception {
        // Puts the test mod's Zoom View on X, the key the help report also shows for Load Hotbar
        // Activator.
        options("key_key.zoomview:key.keyboard.x");
        List<String> shows = shows(play("tick", "click Not Now", "screen inventory", "key k ctrl", "key x", "show",
                "click Cancel", "screen world", "key k ctrl", "key b", "click Show Controls on This Key", "show"));
        // Each action is listed under its mod's display name: Minecraft for vanilla and Zoom
        // Helper for the test mod; show 1 gives the backpack mod's name for the action on B.
        inOrder(shows.get(0), "2 actions use X.", "text Zoom Helper");
        assertTrue(shows.get(0).contains("text Minecraft") && shows.get(0).contains("button [Load Hotbar Activator]"));
        assertTrue(shows.get(0).contains("button [Zoom View]"));
        inOrder(shows.get(1), "text Sophisticated Backpacks", "text Open Backpack");
    }

    @Test
    void job13_conflictContextsDecideWhereActionsCount() throws Exception {
        // Space carries Jump, Take Screenshot and Zoom View; X carries Show Recipes and Load
        // Hotbar Activator; B carries Save Hotbar Activator.
        options("key_key.screenshot:key.keyboard.space", "key_key.zoomview:key.keyboard.space",
                "key_key.calrobextest.recipes:key.keyboard.x", "key_key.saveToolbarActivator:key.keyboard.b");
        // Show 0 is Space in the world, 1 X in the world, 2 Space on the inventory, 3 X on the
        // inventory, 4 B in the world with no backpack and 5 B after give backpack.
        List<String> shows = shows(play(WORLD, "key k ctrl", "key space", "show", "click Cancel", "key k ctrl", "key x",
                "show", "click Back", "screen inventory", "key k ctrl", "key space", "show", "click Cancel", "key k ctrl",
                "key x", "show", "click Cancel", "screen world", "key k ctrl", "key b", "show", "click Back",
                "give backpack", "key k ctrl", "key b", "show"));
        // In the world Jump counts and GUI-context Zoom View does not; on the inventory it is the
        // other way round, Show Recipes counts only on a screen, and the backpack action only once
        // a backpack is given.
        inOrder(shows.get(0), "2 actions use Space.", "[Jump]", "[Take Screenshot]");
        inOrder(shows.get(2), "2 actions use Space.", "[Zoom View]", "[Take Screenshot]");
        assertFalse(shows.get(0).contains("Zoom View") || shows.get(2).contains("Jump"));
        assertTrue(shows.get(1).contains("Nothing is wrong with this key.") && shows.get(3).contains("2 actions use X."));
        assertTrue(shows.get(3).contains("[Show Recipes]") && shows.get(3).contains("[Load Hotbar Activator]"));
        assertTrue(shows.get(4).contains("Nothing is wrong with this key."));
        inOrder(shows.get(5), "2 actions use B.", "[Save Hotbar Activator]", "[Open Backpack]");
    }

    @Test
    void job13_backpackKeyCountsOverABackpackInAContainer() throws Exception {
        // On the inventory B is clear even with a backpack given; only after click Backpack does
        // the backpack action share B.
        options("key_key.saveToolbarActivator:key.keyboard.b");
        List<String> shows = shows(play("tick", "click Not Now", "screen inventory", "give backpack", "key k ctrl",
                "key b", "show", "click Back", "click Backpack", "key k ctrl", "key b", "show"));
        assertTrue(shows.get(0).contains("Nothing is wrong with this key."));
        inOrder(shows.get(1), "2 actions use B.", "[Save Hotbar Activator]", "[Open Backpack]");
    }

    @Test
    void job14_closingAScreenSavesTheProfile() throws Exception {
        // Drop starts on G; Reset Keys moves it back to Q, and leaving to no screen must save that
        // to the profile.
        options("key_key.drop:key.keyboard.g");
        play("tick", "click Not Now", "screen controls", "click Reset Keys", "screen none");
        String bindings = store().getAsJsonArray("profiles").get(0).getAsJsonObject().get("bindings").toString();
        // The bindings are matched as exact JSON text, so the field order translationKey,
        // category, key matters.
        assertTrue(bindings.contains("\"translationKey\":\"key.drop\",\"category\":\"key.categories.inventory\","
                + "\"key\":\"key.keyboard.q\""), bindings);
    }

    @Test
    void job15_publicCallsWorkWhenAnotherModCallsThem() throws Exception {
        // Both this game and a second game run first put Drop and Screenshot on Q, so the store
        // already holds a saved profile.
        options("key_key.screenshot:key.keyboard.q");
        Path other = tmp.resolve("other");
        write(other.resolve("options.txt"), "key_key.screenshot:key.keyboard.q\n");
        play(other, "tick");
        // F9 is the probe key, GLFW key code 298; the probe prints its lines during the tick after
        // the press.
        String out = play(WORLD, "show", "key f9", "tick", "show", "screen controls", "click CONTROL Keybind", "show");
        // The identity joins key, context and the two action ids with | and a comma; the context
        // here is UNIVERSAL.
        String group = "key.keyboard.q|UNIVERSAL|unknown:key.drop,unknown:key.screenshot";
        // The probe prints the one manual conflict, its runtime conflict, the group now IGNORED
        // and one saved profile.
        inOrder(out, "probe conflicts [key.drop+key.screenshot]", "probe conflictFor " + group,
                "probe groups [" + group + "=IGNORED]", "probe savedProfiles 1");
        List<String> shows = shows(out);
        // Show 1, after the probe's tick, still carries the help tip, but with tips now off in the
        // store, the next play shows no toast.
        assertTrue(shows.get(1).contains("toast CONTROL Keybind: Press CTRL + K"));
        assertTrue(shows.get(2).contains("button [Restore Ignored Conflicts]"));
        assertEquals("[\"" + group + "\"]", store().get("ignoredConflicts").toString());
        assertFalse(store().get("helpTipsEnabled").getAsBoolean());
        assertFalse(shows(play("tick", "show")).get(0).contains("toast"));
    }

    /** A second mod for the tests ("Zoom Helper", see the test resources' neoforge.mods.toml). */
    @Mod("calrobextest")
    public static final class ZoomHelperMod {
        /** A GUI-context action whose key name carries no mod id: its owner is found from the mod's language file. */
        static final KeyMapping ZOOM = new KeyMapping("key.zoomview", KeyConflictContext.GUI, InputConstants.Type.KEYSYM,
                -1, "key.categories.misc");
        /** An action in a GUI context named like JEI's, told by its class name. */
        static final KeyMapping RECIPES = new KeyMapping("key.calrobextest.recipes", JeiGuiContext.INSTANCE,
                InputConstants.Type.KEYSYM, -1, "key.categories.misc");
        /** Its click makes the public calls of CalroBexClient that no screen makes and prints what they return. */
        static final KeyMapping PROBE = new KeyMapping("key.calrobextest.probe", 298, "key.categories.misc");

        /**
         * NeoForge passes the mod's own bus; key registration listens there, and the tick listener
         * listens on the game-wide bus.
         */
        public ZoomHelperMod(IEventBus modBus) {
            modBus.addListener(ZoomHelperMod::register);
            NeoForge.EVENT_BUS.addListener(ZoomHelperMod::tick);
        }

        /**
         * Registering here is what lets the game list these mappings and deliver clicks to PROBE.
         */
        static void register(RegisterKeyMappingsEvent event) {
            event.register(ZOOM);
            event.register(RECIPES);
            event.register(PROBE);
        }

        static void tick(ClientTickEvent.Post event) {
            // consumeClick is true once per queued press, so each F9 press runs the block once.
            while (PROBE.consumeClick()) {
                System.out.println("probe conflicts " + CalroBexClient.manualConflicts().stream()
                        .map(found -> found.first().translationKey() + "+" + found.second().translationKey()).toList());
                // Takes the first manual group; job15's options give exactly one, Q with Drop and
                // Screenshot.
                ConflictGroup group = CalroBexClient.manualConflictGroups().get(0);
                RuntimeConflict conflict = CalroBexClient.conflictFor(group);
                System.out.println("probe conflictFor " + conflict.identity());
                // The next print shows the group as IGNORED, and the store's ignoredConflicts gets
                // its identity.
                CalroBexClient.ignoreRuntimeConflict(conflict);
                System.out.println("probe groups " + CalroBexClient.manualConflictGroups().stream()
                        .map(ignored -> ignored.identity() + "=" + ignored.status()).toList());
                // Tips are turned off before showFirstRunTip; job15 checks that the store then
                // holds helpTipsEnabled false.
                CalroBexClient.setHelpTipsEnabled(false);
                CalroBexClient.showFirstRunTip();
                System.out.println("probe savedProfiles " + CalroBexClient.savedProfiles().size());
            }
        }
    }

    /** JEI's GUI key conflict context, as far as CONTROL Keybind can tell (by the class name). */
    public enum JeiGuiContext implements IKeyConflictContext {
        /**
         * A single instance, so conflicts can compare by identity.
         */
        INSTANCE;

        @Override
        public boolean isActive() {
            // Active exactly when the vanilla GUI context is active.
            return KeyConflictContext.GUI.isActive();
        }

        @Override
        public boolean conflicts(IKeyConflictContext other) {
            // Conflicts only with itself, not even with KeyConflictContext.GUI.
            return this == other;
        }
    }

    /**
     * Every play goes through ConsolePlays with the neoforge loader name and the shared home, and
     * returns the whole console output as text.
     */
    private String play(Path gameDirectory, String... commands) throws Exception {
        return ConsolePlays.play("neoforge", home, gameDirectory, commands);
    }

    /**
     * Reads game at call time, so job09's reassignment takes effect for later plays.
     */
    private String play(String... commands) throws Exception {
        return play(game, commands);
    }

    /**
     * Overwrites options.txt with one line per argument, each ending in a newline.
     */
    private void options(String... lines) throws IOException {
        write(game.resolve("options.txt"), String.join("\n", lines) + "\n");
    }

    /**
     * Checks these lines against the current game's options.txt.
     */
    private void assertOptions(String... lines) throws IOException {
        ConsolePlays.assertOptions(game, lines);
    }

    /**
     * The store's path under home, for tests that seed it before playing.
     */
    private Path storeFile() {
        return ConsolePlays.storeFile(home);
    }

    /**
     * Read after plays, so it reflects whatever they last saved.
     */
    private JsonObject store() throws IOException {
        return ConsolePlays.store(home);
    }
}
