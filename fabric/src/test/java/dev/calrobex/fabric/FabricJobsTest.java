/*
 * Runs scripted console sessions of the game against the Fabric integration and checks what each
 * session printed and saved. Each test seeds files under a per-test temporary folder, hands a list
 * of commands to ConsolePlays.play with the loader name "fabric", and receives the printed output.
 * It then cuts that output into per-"show" snapshots with shows, checks ordering with inOrder, or
 * reads the JSON store and options.txt afterwards. Successive plays within one test share state
 * only through those files: home holds the store, and game holds options.txt. ZoomHelperMod is a
 * second client mod in the session whose prints (layout, probe) the tests search for.
 */
package dev.calrobex.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stubs.launch.ConsolePlays.WAIT;
import static stubs.launch.ConsolePlays.inOrder;
import static stubs.launch.ConsolePlays.shows;
import static stubs.launch.ConsolePlays.write;

import com.google.gson.JsonObject;

import dev.calrobex.client.CalroBexClient;
import dev.calrobex.common.keybind.ConflictGroup;
import dev.calrobex.common.keybind.RuntimeConflict;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_6599;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.launch.ConsolePlays;

/** The Fabric jobs of JOBS.md, played through the stand-in's console; every play starts a fresh game. */
class FabricJobsTest {
    /**
     * Newline-separated, so one argument carries several commands: a tick, dismissing the import
     * prompt with Not Now, then entering the world.
     */
    private static final String WORLD = "tick\nclick Not Now\nscreen world";
    /**
     * Three presses of Q two ticks apart; job07 turns them into L presses with replace(" q", "
     * l"), so "key q" becomes "key l".
     */
    private static final String THREE_Q_PRESSES = "key q\ntick 2\nkey q\ntick 2\nkey q\ntick 2";
    /**
     * The first-run tip as the Fabric path words it, naming the help key "Left Control+K"; tests
     * assert it is present or absent in a snapshot.
     */
    private static final String TIP = "toast CONTROL Keybind: Press Left Control+K, then any key, to see what that key does.";

    /**
     * JUnit supplies a new folder for every test, so stores and options files never carry over
     * between tests.
     */
    @TempDir
    Path tmp;
    /**
     * Holds the JSON store (see storeFile); it is shared by every play in one test, which is how
     * later plays see earlier saves.
     */
    private Path home;
    /**
     * The game directory whose options.txt is seeded and checked; job09 reassigns it to a folder
     * inside home so that the launcher scan sees the current instance.
     */
    private Path game;

    /**
     * Only resolves the two paths; nothing is created on disk here.
     */
    @BeforeEach
    void folders() {
        home = tmp.resolve("home");
        game = tmp.resolve("game");
    }

    @Test
    void job01_startRegistersTheHelpKey() throws Exception {
        // "show" lists the Key Binds screen, and the help key must appear under the mod's category
        // only after the init line has been printed.
        inOrder(play("tick", "screen controls", "show"), "CONTROL Keybind client integration initialized",
                "entry [CONTROL Keybind]", "entry [Key Help | K]");
    }

    @Test
    void job02_firstTicksSaveTheProfileAndShowTheTips() throws Exception {
        // Snapshot 0 is the title screen after the first tick, 1 is the world 100 ticks later, and
        // 2 comes one tick after that; the tip must show, vanish, then show again.
        List<String> shows = shows(play("tick", "show", "click Not Now", "screen world", "tick 100", "show", "tick", "show"));
        assertTrue(shows.get(0).contains(TIP));
        assertFalse(shows.get(1).contains("toast"));
        assertTrue(shows.get(2).contains(TIP));
        // Read after the play has ended, so the store holds what the session saved during its
        // first ticks, including mods from ZoomHelperMod and the default key.drop binding.
        JsonObject store = store();
        assertEquals(1, store.get("onboardingSessions").getAsInt());
        JsonObject profile = store.getAsJsonArray("profiles").get(0).getAsJsonObject();
        assertEquals("Fabric", profile.get("loader").getAsString());
        assertEquals("1.20.1", profile.get("minecraftVersion").getAsString());
        assertTrue(profile.get("mods").toString().contains("\"displayName\":\"Zoom Helper\""));
        assertTrue(profile.get("bindings").toString().contains("\"translationKey\":\"key.drop\""));
    }

    @Test
    void job03_controlsScreenGetsTheButtonBetweenResetAndDone() throws Exception {
        String out = play("tick", "click Not Now", "screen controls", "tick", "click CONTROL Keybind", "show",
                "click Back", "tick", "show");
        List<String> shows = shows(out);
        // Clicking the injected button opens the main screen; after Back and a tick the Key Binds
        // screen is listed again.
        assertTrue(shows.get(0).startsWith("screen CalroBexMainScreen: CONTROL Keybind"));
        assertTrue(shows.get(1).startsWith("screen class_6599: Key Binds"));
        // Counts matches: with limit -1, trailing empty pieces are kept, so pieces minus one is
        // the number of matches; "a X b X" gives ["a ", " b ", ""], and 3 minus 1 is 2. Exactly
        // one button means it was not added twice.
        assertEquals(1, shows.get(1).split("button \\[CONTROL Keybind]", -1).length - 1);
        // ZoomHelperMod prints one layout line per new layout, so a count of 2 means the button
        // sat between Reset Keys and Done both on first open and after coming back. Passing out
        // makes a failure show the whole log.
        assertEquals(2, out.split("layout \\[Reset Keys, CONTROL Keybind, Done]", -1).length - 1, out);
    }

    @Test
    void job04_mainScreenRestoresTogglesAndImports() throws Exception {
        // Seeds one ignored conflict so that the main screen offers Restore Ignored Conflicts.
        write(storeFile(), "{\"version\":1,\"ignoredConflicts\":[\"key.keyboard.q|WORLD|unknown:key.drop,"
                + "unknown:key.screenshot\"],\"helpTipsEnabled\":true,\"onboardingSessions\":1}");
        List<String> shows = shows(play("tick", "click Not Now", "screen controls", "click CONTROL Keybind", "show",
                "click Restore Ignored Conflicts", "click Ask to Import Controls: On", "show", "click Import Controls...",
                "show"));
        // Snapshot 0 must list the three main-screen buttons in this order.
        inOrder(shows.get(0), "[Import Controls...]", "[Restore Ignored Conflicts]", "[Ask to Import Controls: On]");
        // After restoring, snapshot 1 must have no Restore button, and the import toggle now reads
        // Off.
        assertFalse(shows.get(1).contains("Restore"));
        assertTrue(shows.get(1).contains("button [Ask to Import Controls: Off]"));
        assertTrue(shows.get(2).startsWith("screen ImportBrowserScreen: Import Controls From"));
        // Restore emptied the ignored list, and the toggle persisted neverAskForImports.
        assertEquals("[]", store().get("ignoredConflicts").toString());
        assertTrue(store().get("neverAskForImports").getAsBoolean());
        // A fresh play with that store must land on class_442 with no import prompt.
        assertTrue(shows(play("tick", "show")).get(0).startsWith("screen class_442"));
    }

    @Test
    void job05_keyHelpOnAScreenAndInTheWorld() throws Exception {
        // Putting screenshot on Q makes it share Q with key.drop, which job14 shows resets to
        // key.keyboard.q.
        options("key_key.screenshot:key.keyboard.q");
        List<String> shows = shows(play("tick", "click Not Now", "key k ctrl", "show", "key escape", "show",
                "screen world", "key k ctrl", "key left.shift", "key q ctrl", "show", "key escape", "show",
                "key k ctrl", "key q", "show", "click Cancel", THREE_Q_PRESSES, "key k ctrl", "key q", "show",
                "click Back", "key k ctrl", "key space", "click Show Controls on This Key", "show", "click Back",
                "key k ctrl", "mouse 1", "click Show Controls on This Key", "show"));
        // Ctrl+K on the title screen opens capture, and escape returns to class_442.
        assertTrue(shows.get(0).startsWith("screen KeyHelpCaptureScreen: Key Help"));
        assertTrue(shows.get(1).startsWith("screen class_442"));
        inOrder(shows.get(2), "screen KeyHelpCaptureScreen", "Press the key you want to check.");
        // Ctrl+K in the world and then Left Shift followed by Ctrl+Q must leave capture, so
        // snapshot 3 is back in the world.
        assertTrue(shows.get(3).startsWith("screen none (world)"));
        // Key help on Q lists both actions sharing it, and Cancel returns to the world.
        inOrder(shows.get(4), "2 actions use Q.", "[Drop Selected Item]", "[Take Screenshot]", "[Cancel]");
        // After the three Q presses, the report explains which action lost the key and offers
        // replacement keys.
        inOrder(shows.get(5), "Drop Selected Item didn't work because Take", "Screenshot took the key first.",
                "Suggested keys:", "button [V]", "button [G]", "button [Choose Another Key...]");
        // After the three Q presses, Back, then Space picked through Show Controls on This Key,
        // the list shows only Minecraft's Jump.
        inOrder(shows.get(6), "text Space", "text Minecraft", "text Jump", "button [Back]");
        // The same path with a mouse click lists the right-button action.
        inOrder(shows.get(7), "text Right Button", "text Use Item/Place Block");
    }

    @Test
    void job05_keyHelpByItsMouseButtonOnAScreenGoesBackThere() throws Exception {
        // Rebinding the help key to a mouse button changes both the trigger and the wording of the
        // capture toast.
        options("key_key.calrobex.help:key.mouse.4");
        List<String> shows = shows(play(WORLD, "screen inventory", "mouse 3 ctrl", "show", "key escape", "show",
                "mouse 3 ctrl", "key e", "show", "click Back", "mouse 3", "key k ctrl", "show"));
        // Ctrl plus the mouse command opens capture from the inventory, and escape returns there
        // (snapshot 1).
        inOrder(shows.get(0), "screen KeyHelpCaptureScreen", "toast CONTROL Keybind: Press Left Control+Button 4");
        assertTrue(shows.get(1).startsWith("screen InventoryScreen"));
        inOrder(shows.get(2), "screen KeyHelpScreen", "text E", "Nothing is wrong with this key.");
        // Back returns to the inventory; the mouse command without Ctrl and Ctrl+K, which is no
        // longer the help key, must both leave it there.
        assertTrue(shows.get(3).startsWith("screen InventoryScreen"));
    }

    @Test
    void job06_quickFixAndCustomKeyRebindAndSave() throws Exception {
        // Screenshot on Q gives a quick-fix case; advancements on C goes through the custom-key
        // path.
        options("key_key.screenshot:key.keyboard.q", "key_key.advancements:key.keyboard.c");
        // Picking Take Screenshot and then the suggested V applies the fix at once; for
        // advancements, W is already used by Walk Forwards, so a confirmation appears before Use
        // Anyway.
        List<String> shows = shows(play(WORLD, "key k ctrl", "key q", "click Take Screenshot", "click V", "show",
                "key k ctrl", "key c", "click Advancements", "click Choose Another Key...", "show", "key w", "show",
                "click Choose Another", "key w", "click Use Anyway", "show"));
        assertTrue(shows.get(0).startsWith("screen none (world)"));
        inOrder(shows.get(1), "screen CustomKeyScreen: Choose a Key", "Advancements", "Press the key you want to use.");
        inOrder(shows.get(2), "text W", "This key is already used by:", "Walk Forwards", "[Use Anyway]",
                "[Choose Another]");
        assertTrue(shows.get(3).startsWith("screen none (world)"));
        // Both rebinds must have been written to options.txt.
        assertOptions("key_key.screenshot:key.keyboard.v", "key_key.advancements:key.keyboard.w");
    }

    @Test
    void job07_blockedActionGetsAToastThenCoolDownSilencesTheNext() throws Exception {
        // Q collides with drop through screenshot; L collides through saveToolbarActivator.
        options("key_key.screenshot:key.keyboard.q", "key_key.saveToolbarActivator:key.keyboard.l");
        // WAIT then a tick lets the blocked-press report appear; the second burst on L comes too
        // soon after, so snapshot 2 must be silent.
        List<String> shows = shows(play(WORLD, "show", THREE_Q_PRESSES, WAIT, "tick", "show",
                THREE_Q_PRESSES.replace(" q", " l"), WAIT, "tick", "show", "key k ctrl", "key l", "show"));
        assertTrue(shows.get(1).contains(
                "toast CONTROL Keybind: Drop Selected Item was blocked by Take Screenshot. Press Left Control+K for help."));
        assertFalse(shows.get(2).contains("toast"));
        // Key help on L still explains the silenced block even though no toast was shown.
        assertTrue(shows.get(3).contains("Save Hotbar Activator didn't work because"));
    }

    @Test
    void job08_textBoxKeepsKeysFromMappingsAndKeyHelp() throws Exception {
        // Both actions on Backspace would clash if the chat box did not keep the key.
        options("key_key.drop:key.keyboard.backspace", "key_key.screenshot:key.keyboard.backspace");
        // In chat, Ctrl+K must not open help, and the three Backspaces edit the text instead of
        // being reported as blocked, taking "hello" to "he".
        List<String> shows = shows(play(WORLD, "show", "screen chat", "type hello", "key k ctrl", "show",
                "key backspace", "tick 2", "key backspace", "tick 2", "key backspace", "tick 2", WAIT, "tick", "show",
                "key enter", "key k ctrl", "show"));
        inOrder(shows.get(1), "screen ChatScreen", "edit [hello] focused");
        assertTrue(shows.get(2).contains("edit [he] focused") && !shows.get(2).contains("toast"));
        // Once Enter closes chat, Ctrl+K opens capture again.
        assertTrue(shows.get(3).startsWith("screen KeyHelpCaptureScreen"));
    }

    @Test
    void job09_importFromAnotherLauncherInstance() throws Exception {
        // A MultiMC-style instance whose name comes from instance.cfg and whose version and loader
        // come from mmc-pack.json; its options hold one known change, one matching line and one
        // unknown action.
        Path survival = home.resolve(".local/share/multimc/instances/survival");
        write(survival.resolve("instance.cfg"), "name=Survival Pack\n");
        write(survival.resolve("mmc-pack.json"), "{\"components\":[{\"uid\":\"net.minecraft\",\"version\":\"1.20.1\"},"
                + "{\"uid\":\"net.fabricmc.fabric-loader\"}]}");
        write(survival.resolve(".minecraft/options.txt"),
                "key_key.drop:key.keyboard.g\nkey_key.jump:key.keyboard.space\nkey_key.gone.action:key.keyboard.z\n");
        // Two more launcher folders, with no pack metadata, so they are listed as Unknown •
        // Unknown.
        for (String instance : List.of("Documents/curseforge/minecraft/Instances/Skyblock",
                ".local/share/ModrinthApp/profiles/Speedrun")) {
            write(home.resolve(instance).resolve("options.txt"), "key_key.drop:key.keyboard.j\n");
        }
        // The current game lives inside a PrismLauncher instance folder, which the browser must
        // leave out (checked at snapshot 0).
        game = home.resolve(".local/share/PrismLauncher/instances/Current/.minecraft");
        options("key_key.drop:key.keyboard.h");
        List<String> shows = shows(play("tick", "click Not Now", "screen controls", "click CONTROL Keybind",
                "click Import Controls...", WAIT, "tick", "show", "click Survival Pack", "click Import", "show",
                "click Import 1", "show"));
        inOrder(shows.get(0), "entry [Skyblock | Unknown • Unknown | From CurseForge]",
                "entry [Speedrun | Unknown • Unknown | From Modrinth App]",
                "entry [Survival Pack | 1.20.1 • Fabric | From MultiMC]");
        assertFalse(shows.get(0).contains("Current"));
        // Only drop g counts as importable; gone.action is reported as unknown, and the changed
        // local H is replaced.
        inOrder(shows.get(1), "1 control can be imported.", "1 control belongs to an action not found in this game.",
                "1 of your changed controls will be replaced.", "button [Import 1]");
        inOrder(shows.get(2), "screen ImportDoneScreen", "text Imported 1 control.");
        assertOptions("key_key.drop:key.keyboard.g");
        // The destination is remembered, so the next play shows no import prompt.
        assertTrue(store().get("completedImportDestinations").toString().contains(game.toString()));
        assertTrue(shows(play("tick", "show")).get(0).startsWith("screen class_442"));
    }

    @Test
    void job10_importPromptOncePerSessionUntilNever() throws Exception {
        // First session: the prompt shows, Not Now dismisses it, and going back to the title in
        // the same session does not bring it back.
        List<String> first = shows(play("tick", "show", "click Not Now", "show", "screen title", "tick", "show"));
        inOrder(first.get(0), "screen ImportPromptScreen", "[Yes, Choose an Instance]", "[Not Now]", "[Don't Ask Again]");
        assertTrue(first.get(1).startsWith("screen class_442") && first.get(2).startsWith("screen class_442"));
        // Second session: the prompt returns; Yes opens the browser, which finds nothing because
        // no other instance exists.
        List<String> second = shows(play("tick", "click Yes, Choose an Instance", WAIT, "tick", "show", "click Back",
                "show"));
        inOrder(second.get(0), "screen ImportBrowserScreen", "No other game instances found.");
        assertTrue(second.get(1).startsWith("screen class_442"));
        // Don't Ask Again is saved, and a fourth session goes straight to class_442.
        assertTrue(shows(play("tick", "click Don't Ask Again", "show")).get(0).startsWith("screen class_442"));
        assertTrue(store().get("neverAskForImports").getAsBoolean());
        assertTrue(shows(play("tick", "show")).get(0).startsWith("screen class_442"));
    }

    @Test
    void job11_savedProfileIsOfferedAndImportedOnce() throws Exception {
        // A play in another game directory saves a profile for it into the shared home store.
        Path first = tmp.resolve("first");
        write(first.resolve("options.txt"), "key_key.drop:key.keyboard.g\n");
        play(first, "tick");
        List<String> shows = shows(play("tick", "show", "click Import", "show"));
        inOrder(shows.get(0), "screen MigrationPromptScreen", "We found your controls from another game instance.",
                "Ready to import: 1", "[Import]", "[Later]");
        inOrder(shows.get(1), "screen class_442", "toast CONTROL Keybind: Your controls were imported.");
        assertOptions("key_key.drop:key.keyboard.g");
        // Two profiles after this play: the first directory's and this one's.
        assertEquals(2, store().getAsJsonArray("profiles").size());
        assertEquals(1, store().getAsJsonArray("handledMigrationOpportunities").size());
        // The handled offer is not repeated; the next session falls back to the ordinary import
        // prompt.
        assertTrue(shows(play("tick", "show")).get(0).startsWith("screen ImportPromptScreen"));
    }

    @Test
    void job11_laterAlsoMarksTheOfferHandled() throws Exception {
        Path first = tmp.resolve("first");
        write(first.resolve("options.txt"), "key_key.drop:key.keyboard.g\n");
        play(first, "tick");
        assertTrue(shows(play("tick", "click Later", "show")).get(0).startsWith("screen class_442"));
        // Later writes no options.txt, yet the offer still counts as handled.
        assertFalse(Files.exists(game.resolve("options.txt")));
        assertEquals(1, store().getAsJsonArray("handledMigrationOpportunities").size());
        assertTrue(shows(play("tick", "show")).get(0).startsWith("screen ImportPromptScreen"));
    }

    @Test
    void job12_actionsShowTheirModsDisplayName() throws Exception {
        // Zoom View on X shares the key with a vanilla action, so key help lists two owners.
        options("key_key.zoomview:key.keyboard.x");
        List<String> shows = shows(play(WORLD, "key k ctrl", "key x", "show"));
        inOrder(shows.get(0), "2 actions use X.", "text Zoom Helper", "button [Zoom View]");
        assertTrue(shows.get(0).contains("text Minecraft") && shows.get(0).contains("button [Load Hotbar Activator]"));
    }

    @Test
    void job14_closingAScreenSavesTheProfile() throws Exception {
        options("key_key.drop:key.keyboard.g");
        // Reset Keys puts key.drop back on Q; Done, then opening and escaping chat, closes a
        // screen, which is when the profile is saved.
        play("tick", "click Not Now", "screen controls", "click Reset Keys", "click Done", "screen chat", "key escape");
        String bindings = store().getAsJsonArray("profiles").get(0).getAsJsonObject().get("bindings").toString();
        assertTrue(bindings.contains("\"translationKey\":\"key.drop\",\"category\":\"key.categories.gameplay\","
                + "\"key\":\"key.keyboard.q\""), bindings);
    }

    @Test
    void job15_publicCallsWorkWhenAnotherModCallsThem() throws Exception {
        // The current game and the other directory both put screenshot on Q, so drop and
        // screenshot conflict.
        options("key_key.screenshot:key.keyboard.q");
        Path other = tmp.resolve("other");
        write(other.resolve("options.txt"), "key_key.screenshot:key.keyboard.q\n");
        play(other, "tick");
        // F9 runs the probe once; afterwards the Q presses must raise no toast because the probe
        // ignored that conflict and turned tips off.
        String out = play(WORLD, "show", "key f9", "tick", "show", THREE_Q_PRESSES, WAIT, "tick", "show",
                "screen controls", "click CONTROL Keybind", "show");
        // A group identity is key|context|owners; Fabric reports the WORLD context here.
        String group = "key.keyboard.q|WORLD|unknown:key.drop,unknown:key.screenshot";
        inOrder(out, "probe conflicts [key.drop+key.screenshot]", "probe conflictFor " + group,
                "probe groups [" + group + "=IGNORED]", "probe savedProfiles 1");
        List<String> shows = shows(out);
        // The probe's showFirstRunTip call displays the tip even though it turned tips off just
        // before.
        assertTrue(shows.get(1).contains(TIP));
        assertFalse(shows.get(2).contains("toast"));
        assertTrue(shows.get(3).contains("button [Restore Ignored Conflicts]"));
        assertEquals("[\"" + group + "\"]", store().get("ignoredConflicts").toString());
        assertFalse(store().get("helpTipsEnabled").getAsBoolean());
        // Tips stay off in the next session.
        assertFalse(shows(play("tick", "show")).get(0).contains("toast"));
    }

    /** A second mod for the tests ("Zoom Helper", see the test resources' fabric.mod.json). */
    public static final class ZoomHelperMod implements ClientModInitializer {
        /** An action whose key name carries no mod id: its owner is found from the mod's language file. */
        static final class_304 ZOOM = new class_304("key.zoomview", -1, "key.categories.misc");
        /** Its click makes the public calls of CalroBexClient that no screen makes and prints what they return. */
        static final class_304 PROBE = new class_304("key.calrobextest.probe", 298, "key.categories.misc");
        /**
         * The first child of the last Key Binds layout printed; compared by reference so that each
         * layout is printed once.
         */
        private static Object laidOut;

        @Override
        public void onInitializeClient() {
            // Both actions must be registered before the game reads options.txt, or their keys
            // from the tests would not apply.
            KeyBindingHelper.registerKeyBinding(ZOOM);
            KeyBindingHelper.registerKeyBinding(PROBE);
            ClientTickEvents.END_CLIENT_TICK.register(ZoomHelperMod::tick);
        }

        static void tick(class_310 client) {
            // Each new layout of the Key Binds screen: its buttons from left to right.
            if (client.field_1755 instanceof class_6599 controls && controls.method_25396().get(0) != laidOut) {
                laidOut = controls.method_25396().get(0);
                System.out.println("layout " + controls.method_25396().stream()
                        .filter(class_4185.class::isInstance).map(class_4185.class::cast)
                        .sorted(Comparator.comparingInt(class_4185::getX))
                        .map(button -> button.method_25369().getString()).toList());
            }
            // The probe body runs once for each true result of method_1436, so one F9 press yields
            // one set of probe lines.
            while (PROBE.method_1436()) {
                System.out.println("probe conflicts " + CalroBexClient.manualConflicts().stream()
                        .map(found -> found.first().translationKey() + "+" + found.second().translationKey()).toList());
                // Takes the first group; get(0) throws if there is none, so tests seed a
                // conflicting pair before pressing F9.
                ConflictGroup group = CalroBexClient.manualConflictGroups().get(0);
                RuntimeConflict conflict = CalroBexClient.conflictFor(group);
                System.out.println("probe conflictFor " + conflict.identity());
                // Ignoring must turn the group's status to IGNORED in the next print and add it to
                // the store's ignoredConflicts.
                CalroBexClient.ignoreRuntimeConflict(conflict);
                System.out.println("probe groups " + CalroBexClient.manualConflictGroups().stream()
                        .map(ignored -> ignored.identity() + "=" + ignored.status()).toList());
                CalroBexClient.setHelpTipsEnabled(false);
                CalroBexClient.showFirstRunTip();
                // The tests expect 1 here.
                System.out.println("probe savedProfiles " + CalroBexClient.savedProfiles().size());
            }
        }
    }

    private String play(Path gameDirectory, String... commands) throws Exception {
        // Passes the shared home, so every play in one test reads and writes the same store.
        return ConsolePlays.play("fabric", home, gameDirectory, commands);
    }

    /**
     * Plays in the test's current game directory, which job09 moves.
     */
    private String play(String... commands) throws Exception {
        return play(game, commands);
    }

    /**
     * Replaces options.txt with the given lines, each ended by a newline.
     */
    private void options(String... lines) throws IOException {
        write(game.resolve("options.txt"), String.join("\n", lines) + "\n");
    }

    private void assertOptions(String... lines) throws IOException {
        ConsolePlays.assertOptions(game, lines);
    }

    private Path storeFile() {
        return ConsolePlays.storeFile(home);
    }

    private JsonObject store() throws IOException {
        return ConsolePlays.store(home);
    }
}
