/*
 * Coordinates key-binding conflict detection, key help, quick-fix rebinding, profile migration and
 * import prompts for the client, all through static state. A ClientPlatform has to be installed
 * before almost anything else, because nearly every path goes through platform(), which throws
 * until one is set. onClientTick drives the lifecycle. On the first tick where options exist, it
 * builds the key-mapping snapshot and loads the global profile store. On every tick, it ages
 * queued key presses into RuntimeConflictTracker observations, prunes old state, and shows delayed
 * toasts and prompts. Profile, onboarding, ignored-conflict and import-preference writers share
 * one GlobalStoreDocument file, and each reloads it and copies the other fields over from the
 * loaded copy before saving.
 */
package dev.calrobex.client;

import com.mojang.logging.LogUtils;

import dev.calrobex.common.context.InputContext;
import dev.calrobex.common.importing.ExternalImportPlanner;
import dev.calrobex.common.importing.ImportApplyResult;
import dev.calrobex.common.importing.ImportOnboardingPolicy;
import dev.calrobex.common.importing.ImportSource;
import dev.calrobex.common.keybind.ConflictFinding;
import dev.calrobex.common.keybind.ConflictGroup;
import dev.calrobex.common.keybind.ConflictMetrics;
import dev.calrobex.common.keybind.ConflictSeverity;
import dev.calrobex.common.keybind.ConflictStatus;
import dev.calrobex.common.keybind.ContextualDispatcher;
import dev.calrobex.common.keybind.DispatchDecision;
import dev.calrobex.common.keybind.InputKeyPolicy;
import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.keybind.KeybindSnapshot;
import dev.calrobex.common.keybind.RuntimeConfidence;
import dev.calrobex.common.keybind.RuntimeConflict;
import dev.calrobex.common.keybind.RuntimeConflictTracker;
import dev.calrobex.common.keybind.RuntimeEvidence;
import dev.calrobex.common.memory.BindingImport;
import dev.calrobex.common.memory.GlobalProfileStore;
import dev.calrobex.common.memory.GlobalStorageProvider;
import dev.calrobex.common.memory.GlobalStoreDocument;
import dev.calrobex.common.memory.HelpTipPolicy;
import dev.calrobex.common.memory.MigrationOpportunity;
import dev.calrobex.common.memory.MigrationPlan;
import dev.calrobex.common.memory.MigrationPlanner;
import dev.calrobex.common.memory.ProfileMatch;
import dev.calrobex.common.memory.ProfileMatcher;
import dev.calrobex.common.memory.ProfileSnapshot;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

public final class CalroBexClient {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final String HELP_KEY_NAME = "key.calrobex.help";

    /**
     * Set once by installPlatform and never cleared, so every later call sees the same platform.
     */
    private static ClientPlatform platform;
    private static final ProfileMatcher PROFILE_MATCHER = new ProfileMatcher();
    private static final MigrationPlanner MIGRATION_PLANNER = new MigrationPlanner();
    private static final RuntimeConflictTracker RUNTIME_CONFLICTS = new RuntimeConflictTracker();
    /**
     * Keyed by conflict identity. queueRuntimeConflict fills it, and applyQuickFix and
     * pruneRuntimeState remove from it. Key help and manualConflictGroups read it to prefer
     * observed conflicts over static ones.
     */
    private static final Map<String, RuntimeConflict> OBSERVED_RUNTIME_CONFLICTS = new HashMap<>();
    /**
     * Stays null until a tick finds the game options available. Most public entry points return
     * early or do nothing while it is null.
     */
    private static KeybindSnapshot snapshot;
    /**
     * Starts with no entries so evaluate never meets a null dispatcher. refreshSnapshot replaces
     * it together with the snapshot, so both always describe the same entries.
     */
    private static ContextualDispatcher dispatcher = new ContextualDispatcher(List.of());
    private static ProfileSnapshot currentProfile;
    /**
     * Set only together with pendingMigrationOpportunityId, and only when the plan has safe
     * imports. While it is set, plain saveCurrentProfile calls are skipped so the old profile is
     * not overwritten before the player decides.
     */
    private static MigrationPlan pendingMigrationPlan;
    private static String pendingMigrationOpportunityId;
    private static GlobalProfileStore profileStore;
    /**
     * FIFO of presses that hit two or more eligible actions. Capped at 16 by trimPendingPresses
     * and drained by finalizePendingPresses once a press is two ticks old.
     */
    private static final Deque<PendingPress> pendingPresses = new ArrayDeque<>();
    /**
     * Incremented once per onClientTick. It drives press aging, the prune interval and the
     * world-tip delay.
     */
    private static long clientTick;
    /**
     * The conflict waiting to be toasted. Only one is held at a time, and it is shown once the
     * clock passes pendingRuntimeConflictAt.
     */
    private static RuntimeConflict pendingRuntimeConflict;
    private static long pendingRuntimeConflictAt;
    /**
     * Wall-clock time before which queueRuntimeConflict will not schedule another toast.
     */
    private static long runtimeNotificationSilenceUntil;
    private static final long RUNTIME_NOTIFICATION_COOLDOWN_MILLIS = 8_000L;
    private static final long HELP_CAPTURE_WINDOW_MILLIS = 10_000L;
    private static final long RECENT_INPUT_WINDOW_MILLIS = 8_000L;
    /**
     * Thirty minutes, which is 1,800,000 ms. Observed conflicts idle longer than this are pruned
     * unless they are ignored.
     */
    private static final long RUNTIME_STATE_TTL_MILLIS = 30L * 60L * 1_000L;
    /**
     * Pruning runs at most once per 200 client ticks.
     */
    private static final long RUNTIME_PRUNE_INTERVAL_TICKS = 200L;
    private static final int RECENT_INPUT_LIMIT = 24;
    /**
     * Short history of finalized multi-candidate presses. Key help uses it when no observed
     * conflict exists. Entries are kept for 8 seconds and capped at 24.
     */
    private static final Deque<RecentInput> recentInputs = new ArrayDeque<>();
    /**
     * Non-null from beginKeyHelp until a key is submitted, the help is cancelled, or the capture
     * screen is found closed. While it is non-null, the assist handlers refuse to start another
     * session.
     */
    private static HelpSession helpSession;
    private static boolean helpTipShown;
    private static boolean helpTipsEnabled = true;
    /**
     * Counts client sessions since onboarding began. initializeMemory raises it once per session.
     */
    private static int onboardingSessions;
    private static int successfulHelpUses;
    private static boolean migrationPromptShown;
    private static boolean worldEntryObservedThisSession;
    private static boolean worldTipShownThisSession;
    /**
     * A client tick number, despite the name. -1 means no world tip is scheduled.
     */
    private static long pendingWorldTipAt = -1L;
    private static long lastRuntimePruneTick;
    private static ProfileSnapshot lastSavedProfile;
    /**
     * Profiles last loaded from or written to the store. It is replaced only after a successful
     * save.
     */
    private static List<ProfileSnapshot> savedProfiles = List.of();
    private static boolean neverAskForImports;
    private static boolean importPromptShownThisSession;
    /**
     * Computed at startup from the game directory path and the OS. It stays null if
     * initializeMemory never ran, and in that case imports are never marked complete and the
     * import prompt is never shown.
     */
    private static String currentDestinationId;

    private CalroBexClient() {
    }

    /**
     * Installing the same instance again is a no-op. A different instance throws
     * IllegalStateException, and a first install of null throws from requireNonNull.
     */
    public static void installPlatform(ClientPlatform clientPlatform) {
        if (platform != null && platform != clientPlatform) {
            throw new IllegalStateException("CONTROL Keybind client platform was already installed");
        }
        platform = Objects.requireNonNull(clientPlatform, "clientPlatform");
    }

    private static ClientPlatform platform() {
        if (platform == null) {
            throw new IllegalStateException("CONTROL Keybind client platform is not installed");
        }
        return platform;
    }

    public static class_437 currentScreen() {
        return platform().currentScreen();
    }

    public static void setScreen(class_437 screen) {
        platform().setScreen(screen);
    }

    public static String keyName(int key, int scanCode) {
        return platform().keyName(key, scanCode);
    }

    public static boolean isInternalKeybind(String name) {
        return platform().isInternalKeybind(name);
    }

    /**
     * A help session is dropped if its capture screen was closed by something other than cancel or
     * submit. The snapshot and memory are retried every tick until the options exist. Presses are
     * finalized before pruning and before the toast checks, so a conflict confirmed this tick can
     * already be queued for display.
     */
    public static void onClientTick() {
        clientTick++;
        if (helpSession != null && !(currentScreen() instanceof KeyHelpCaptureScreen)) {
            helpSession = null;
            LOGGER.debug("Cleared stale Key Help capture after its screen closed");
        }
        if (snapshot == null) {
            refreshSnapshot();
            initializeMemory();
        }
        finalizePendingPresses();
        pruneRuntimeState();
        observeWorldEntry();
        showPendingWorldTip();
        showPendingRuntimeConflict();
        maybeShowMigrationPrompt();
        maybeShowImportPrompt();
    }

    /**
     * Runs only after initialization. It re-reads bindings that may have changed in the closing
     * screen and stores them in the current profile.
     */
    public static void onScreenClosing() {
        if (snapshot != null) {
            refreshSnapshot();
            saveCurrentProfile();
        }
    }

    /**
     * Acts only on the controls screen. It looks for the footer buttons whose translatable text
     * keys are "controls.resetAll" and "gui.done". When both are found, it resizes the three
     * buttons and lays them out as reset, this mod's button, done.
     */
    public static void onScreenInit(class_437 screen, Consumer<class_4185> addButton) {
        if (!platform().isControlsScreen(screen)) {
            return;
        }

        class_4185 resetButton = null;
        class_4185 doneButton = null;
        for (class_364 child : screen.method_25396()) {
            // Skips children that are not buttons, and buttons whose message contents are not
            // translatable text.
            if (!(child instanceof class_4185 button) || !(button.method_25369().method_10851() instanceof class_2588 contents)) {
                continue;
            }
            if ("controls.resetAll".equals(contents.method_11022())) {
                resetButton = button;
            } else if ("gui.done".equals(contents.method_11022())) {
                doneButton = button;
            }
        }

        // Without both anchors, it adds a 150-wide button, centered 52 pixels above the bottom
        // edge, and leaves the existing buttons untouched.
        if (resetButton == null || doneButton == null) {
            LOGGER.warn("Could not find the vanilla Controls footer buttons; placing CONTROL Keybind on a separate row");
            addButton.accept(ClientUi.builder(
                    class_2561.method_43471("calrobex.controls.button"),
                    button -> openMainScreen(screen)
            ).bounds(screen.field_22789 / 2 - 75, screen.field_22790 - 52, 150, 20).build());
            return;
        }

        class_4185 calroBexButton = ClientUi.builder(
                class_2561.method_43471("calrobex.controls.button"),
                button -> openMainScreen(screen)
        ).bounds(0, 0, 1, 20).build();
        // Each width is its label's text width plus 16, with floors of 64, 84 and 48. For a
        // 320-wide screen, the space available is 320 - 12 - 8 = 300.
        int gap = 4;
        int available = Math.max(0, screen.field_22789 - 12 - gap * 2);
        int[] widths = {
                Math.max(64, class_310.method_1551().field_1772.method_27525(resetButton.method_25369()) + 16),
                Math.max(84, class_310.method_1551().field_1772.method_27525(calroBexButton.method_25369()) + 16),
                Math.max(48, class_310.method_1551().field_1772.method_27525(doneButton.method_25369()) + 16)
        };
        fitFooterWidths(widths, available);
        // The row is centered: with a total of 280 on a 320 screen, left is 20. All three buttons
        // sit 29 pixels above the bottom edge.
        int totalWidth = widths[0] + widths[1] + widths[2] + gap * 2;
        int left = (screen.field_22789 - totalWidth) / 2;
        int y = screen.field_22790 - 29;
        resetButton.method_25358(widths[0]);
        ClientUi.setPosition(resetButton, left, y);
        calroBexButton.method_25358(widths[1]);
        ClientUi.setPosition(calroBexButton, left + widths[0] + gap, y);
        doneButton.method_25358(widths[2]);
        ClientUi.setPosition(doneButton, left + widths[0] + gap + widths[1] + gap, y);
        addButton.accept(calroBexButton);
    }

    /**
     * Shrinks this mod's button first, then reset, then done, each down to its minimum of 72, 56
     * or 44. Example: widths 100, 120, 60 (total 280) with 200 available. The middle button drops
     * by 48 to 72 (total 232), reset drops by 32 to 68 (total 200), and done keeps 60.
     */
    private static void fitFooterWidths(int[] widths, int available) {
        int total = widths[0] + widths[1] + widths[2];
        int[] minimums = {56, 72, 44};
        // The caller's floors of 64, 84 and 48 are at least these minimums, so a reduction is
        // never negative.
        for (int index : new int[]{1, 0, 2}) {
            int reduction = Math.min(Math.max(0, total - available), widths[index] - minimums[index]);
            widths[index] -= reduction;
            total -= reduction;
        }
        // This is reached only when even the minimums do not fit. All widths are scaled by
        // available/total, floored, and kept at least 1. With 0 available, each button becomes 1
        // wide. The total > 0 check avoids dividing by zero.
        if (total > available && total > 0) {
            double scale = Math.max(0.0, (double) available / total);
            for (int index = 0; index < widths.length; index++) {
                widths[index] = Math.max(1, (int) Math.floor(widths[index] * scale));
            }
        }
    }

    /**
     * Records a screen-context press only when the mod is initialized, the screen is neither
     * key-help capture nor text input, the key is not a bare modifier, no modifiers are held, and
     * at least two actions are eligible.
     */
    public static void onScreenKeyPressedPre(class_437 screen, int keyCode, int scanCode, int modifiers) {
        class_310 minecraft = class_310.method_1551();
        if (snapshot == null || screen instanceof KeyHelpCaptureScreen || ClientContextDetector.detect(screen) == InputContext.TEXT_INPUT) {
            return;
        }
        String keyName = keyName(keyCode, scanCode);
        if (InputKeyPolicy.isBareModifier(keyName) || modifiers != 0) {
            return;
        }

        DispatchDecision decision = evaluate(keyName, InputContext.SCREEN, minecraft);
        if (decision.eligibleCandidates().size() >= 2) {
            pendingPresses.addLast(new PendingPress(decision, clientTick, true, screen));
            trimPendingPresses();
        }
    }

    /**
     * Removes the newest matching screen press. A screen press that no post call removes stays
     * queued and is later finalized with SCREEN_HANDLED evidence.
     */
    public static void onScreenKeyPressedPost(int keyCode, int scanCode) {
        String keyName = keyName(keyCode, scanCode);
        Iterator<PendingPress> iterator = pendingPresses.descendingIterator();
        while (iterator.hasNext()) {
            PendingPress press = iterator.next();
            if (press.screenInput && press.decision.key().equals(keyName)) {
                iterator.remove();
                return;
            }
        }
    }

    public static boolean isTextInputActive(class_310 minecraft) {
        return ClientContextDetector.isTextInputActive(minecraft);
    }

    /**
     * Reacts only to the initial press, and not during capture, text input or before
     * initialization. Because of the short circuit, beginKeyHelp runs only when the platform
     * reports a help-key match. The result is true only if help actually started.
     */
    public static boolean handleAssistKeyPress(int key, int scanCode, int action, int modifiers) {
        if (action != GLFW.GLFW_PRESS || helpSession != null) {
            return false;
        }
        class_310 minecraft = class_310.method_1551();
        if (isTextInputActive(minecraft) || snapshot == null) {
            return false;
        }
        return platform().matchesHelpKey(key, scanCode, action, modifiers) && beginKeyHelp();
    }

    /**
     * Mouse counterpart of handleAssistKeyPress, with the same guards and the same result.
     */
    public static boolean handleAssistMouseButton(int button, int action, int modifiers) {
        if (action != GLFW.GLFW_PRESS || helpSession != null) {
            return false;
        }
        class_310 minecraft = class_310.method_1551();
        if (isTextInputActive(minecraft) || snapshot == null) {
            return false;
        }
        return platform().matchesHelpMouseButton(button, action, modifiers) && beginKeyHelp();
    }

    /**
     * Remembers the screen and input context the help was opened from, so the analysis and the
     * return path use them instead of the capture screen. The session expires 10 seconds later.
     */
    public static boolean beginKeyHelp() {
        class_310 minecraft = class_310.method_1551();
        if (helpSession != null || snapshot == null || isTextInputActive(minecraft)) {
            return false;
        }
        class_437 parent = currentScreen();
        InputContext context = ClientContextDetector.detect(parent);
        helpSession = new HelpSession(parent, context, System.currentTimeMillis() + HELP_CAPTURE_WINDOW_MILLIS);
        setScreen(new KeyHelpCaptureScreen(parent, context));
        return true;
    }

    /**
     * Also reports expired when there is no session.
     */
    public static boolean helpCaptureExpired() {
        return helpSession == null || System.currentTimeMillis() >= helpSession.expiresAt;
    }

    /**
     * Clears the session first. It restores the parent only if the capture screen is still
     * showing, so it never replaces a screen something else has opened.
     */
    public static void cancelKeyHelp() {
        HelpSession session = helpSession;
        helpSession = null;
        if (session != null && currentScreen() instanceof KeyHelpCaptureScreen) {
            setScreen(session.parent);
        }
    }

    /**
     * An unbound key or bare modifier is ignored and the session stays open, so the player can
     * press another key. The session is cleared before analysis so the tick handler and the assist
     * handlers see help as finished.
     */
    public static void submitHelpKey(String key) {
        HelpSession session = helpSession;
        if (session == null || InputKeyPolicy.isUnbound(key) || InputKeyPolicy.isBareModifier(key)) {
            return;
        }
        helpSession = null;
        KeyHelpAnalysis analysis = analyzeHelpKey(key, session);
        recordSuccessfulHelpUse();
        setScreen(new KeyHelpScreen(session.parent, analysis));
    }

    /**
     * Evaluates the key as if pressed in the help session's context and source screen. With fewer
     * than two eligible actions, the conflict and the blocked entry stay null.
     */
    private static KeyHelpAnalysis analyzeHelpKey(String key, HelpSession session) {
        class_310 minecraft = class_310.method_1551();
        DispatchDecision decision = withAnalysisScreen(session.parent, () -> evaluate(key, session.context, minecraft));
        List<KeybindEntry> eligible = decision.eligibleCandidates();
        RuntimeConflict conflict = null;
        KeybindEntry blocked = null;
        if (eligible.size() >= 2) {
            String identity = ConflictGroup.identity(key, session.context, eligible);
            // Lookup order: the observed conflict with this identity, then a matching recent input
            // from the last 8 seconds. Otherwise it builds a conflict with no executed or lost
            // actions, OBSERVED confidence, HIGH severity, NONE evidence and zero occurrences.
            conflict = OBSERVED_RUNTIME_CONFLICTS.get(identity);
            if (conflict == null) {
                RecentInput recent = findRecentInput(identity);
                conflict = recent == null ? null : recent.asConflict();
            }
            if (conflict == null) {
                conflict = new RuntimeConflict(identity, key, session.context, eligible, List.of(), List.of(), false,
                        RuntimeConfidence.OBSERVED, ConflictSeverity.HIGH, RuntimeEvidence.NONE, 0, System.currentTimeMillis());
            }
            // Only a proven loss names a blocked action, and it is the first lost entry.
            if (conflict.provenLoss() && !conflict.lost().isEmpty()) {
                blocked = conflict.lost().get(0);
            }
        }
        return new KeyHelpAnalysis(
                key,
                session.context,
                decision.registeredCandidates(),
                eligible,
                conflict,
                blocked
        );
    }

    private static <T> T withAnalysisScreen(class_437 sourceScreen, Supplier<T> operation) {
        return platform().withAnalysisScreen(sourceScreen, operation);
    }

    /**
     * Scans newest first and returns the most recent input with this identity seen within the last
     * 8 seconds, or null.
     */
    private static RecentInput findRecentInput(String identity) {
        long cutoff = System.currentTimeMillis() - RECENT_INPUT_WINDOW_MILLIS;
        Iterator<RecentInput> iterator = recentInputs.descendingIterator();
        while (iterator.hasNext()) {
            RecentInput input = iterator.next();
            if (input.seenAt >= cutoff && input.identity.equals(identity)) {
                return input;
            }
        }
        return null;
    }

    /**
     * Returns true whenever text input is active, before any other check, including before
     * initialization. With a screen open, it returns the dispatcher's suppress flag without
     * queuing, because screen presses are tracked by onScreenKeyPressedPre instead.
     */
    public static boolean handleKeyPress(int key, int scanCode, int action, int modifiers) {
        class_310 minecraft = class_310.method_1551();
        if (isTextInputActive(minecraft)) {
            return true;
        }
        if (snapshot == null) {
            return false;
        }
        String keyName = keyName(key, scanCode);
        InputContext context = ClientContextDetector.detect(minecraft);
        DispatchDecision decision = evaluate(keyName, context, minecraft);
        boolean modifiedInput = modifiers != 0;
        boolean bareModifier = InputKeyPolicy.isBareModifier(keyName);
        class_437 activeScreen = currentScreen();
        if (activeScreen != null) {
            return decision.suppressGlobalInput();
        }
        // Only the initial press is queued, not repeats or releases. Modified keys, bare modifiers
        // and keys with fewer than two eligible actions are never tracked.
        if (action == GLFW.GLFW_PRESS && !modifiedInput && !bareModifier && decision.eligibleCandidates().size() >= 2) {
            // activeScreen is always null at this point, so world presses carry no source screen.
            pendingPresses.addLast(new PendingPress(decision, clientTick, false, activeScreen));
            trimPendingPresses();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Key pressed: {} context={} candidates={} eligible={}", keyName, context,
                        decision.registeredCandidates().stream().map(KeybindEntry::translationKey).toList(),
                        decision.eligibleCandidates().stream().map(KeybindEntry::translationKey).toList());
            }
        }
        return decision.suppressGlobalInput();
    }

    /**
     * Attributes the reference to the newest non-screen press whose eligible actions include it.
     * Only that one press is updated, even if older presses also match.
     */
    public static void onKeybindConsumed(String nativeReference) {
        Iterator<PendingPress> iterator = pendingPresses.descendingIterator();
        while (iterator.hasNext()) {
            PendingPress press = iterator.next();
            if (!press.screenInput && press.decision.eligibleCandidates().stream()
                    .anyMatch(entry -> entry.nativeReference().equals(nativeReference))) {
                press.executedReferences.add(nativeReference);
                return;
            }
        }
    }

    public static KeybindSnapshot snapshot() {
        return snapshot;
    }

    public static MigrationPlan pendingMigrationPlan() {
        return pendingMigrationPlan;
    }

    /**
     * Uses the same activity test as evaluate, so suggested keys are judged against the actions
     * that are currently active.
     */
    public static List<String> quickFixSuggestions(RuntimeConflict conflict, KeybindEntry moving) {
        if (snapshot == null) {
            return List.of();
        }
        class_310 minecraft = class_310.method_1551();
        return dispatcher.suggestions(conflict.context(), snapshot.entries(), moving,
                entry -> minecraft.field_1690 != null && platform().isActive(entry, minecraft.field_1690, minecraft));
    }

    public static List<String> helpQuickFixSuggestions(RuntimeConflict conflict, KeybindEntry moving, class_437 sourceScreen) {
        return withAnalysisScreen(sourceScreen, () -> quickFixSuggestions(conflict, moving));
    }

    /**
     * The rebind goes ahead only if every action eligible on the new key in the conflict's context
     * is the moving action itself. A key with no eligible actions passes, because allMatch on an
     * empty stream is true.
     */
    public static boolean applyQuickFix(RuntimeConflict conflict, KeybindEntry moving, String newKey) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1690 == null || snapshot == null) {
            return false;
        }
        DispatchDecision decision = evaluate(newKey, conflict.context(), minecraft);
        boolean freeForTarget = decision.eligibleCandidates().stream().allMatch(entry -> sameAction(entry, moving));
        if (!freeForTarget) {
            return false;
        }
        boolean applied = platform().applyExplicit(minecraft.field_1690, moving, newKey);
        // On success it refreshes the snapshot, forgets the observed conflict, and drops any toast
        // still waiting to show.
        if (applied) {
            refreshSnapshot();
            OBSERVED_RUNTIME_CONFLICTS.remove(conflict.identity());
            pendingRuntimeConflict = null;
        }
        return applied;
    }

    public static boolean applyHelpQuickFix(RuntimeConflict conflict, KeybindEntry moving, String newKey, class_437 sourceScreen) {
        return withAnalysisScreen(sourceScreen, () -> applyQuickFix(conflict, moving, newKey));
    }

    /**
     * Lists the actions that would make applyQuickFix refuse this key: the eligible actions other
     * than the one being moved.
     */
    public static List<KeybindEntry> conflictingActions(RuntimeConflict conflict, KeybindEntry moving, String newKey) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1690 == null || snapshot == null) {
            return List.of();
        }
        return evaluate(newKey, conflict.context(), minecraft).eligibleCandidates().stream()
                .filter(entry -> !sameAction(entry, moving))
                .toList();
    }

    public static List<KeybindEntry> helpConflictingActions(RuntimeConflict conflict, KeybindEntry moving, String newKey, class_437 sourceScreen) {
        return withAnalysisScreen(sourceScreen, () -> conflictingActions(conflict, moving, newKey));
    }

    /**
     * Skips the free-key check and the snapshot requirement. Unlike applyQuickFix, it leaves the
     * observed conflict in place.
     */
    public static boolean applyQuickFixAnyway(KeybindEntry moving, String newKey) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1690 == null) {
            return false;
        }
        boolean applied = platform().applyExplicit(minecraft.field_1690, moving, newKey);
        if (applied) {
            refreshSnapshot();
            pendingRuntimeConflict = null;
        }
        return applied;
    }

    public static boolean applyHelpQuickFixAnyway(KeybindEntry moving, String newKey) {
        return applyQuickFixAnyway(moving, newKey);
    }

    /**
     * Writes the tracker's full ignored set to the store, not just this identity.
     */
    public static void ignoreRuntimeConflict(RuntimeConflict conflict) {
        RUNTIME_CONFLICTS.ignore(conflict.identity());
        pendingRuntimeConflict = null;
        persistIgnoredConflicts();
    }

    public static void dismissRuntimeConflict() {
        pendingRuntimeConflict = null;
    }

    public static int ignoredConflictCount() {
        return RUNTIME_CONFLICTS.ignoredCount();
    }

    /**
     * Clears every ignored identity and persists the now-empty set.
     */
    public static void restoreIgnoredConflicts() {
        RUNTIME_CONFLICTS.clearIgnored();
        pendingRuntimeConflict = null;
        persistIgnoredConflicts();
    }

    public static void openMainScreen(class_437 parent) {
        setScreen(new CalroBexMainScreen(parent));
    }

    public static void openImportBrowser(class_437 parent) {
        setScreen(new ImportBrowserScreen(parent));
    }

    /**
     * Excludes the current environment's profile. If there is no current profile, every saved
     * profile is returned.
     */
    public static List<ProfileSnapshot> savedProfiles() {
        String currentId = currentProfile == null ? null : currentProfile.profileId();
        return savedProfiles.stream()
                .filter(profile -> !profile.profileId().equals(currentId))
                .toList();
    }

    /**
     * Throws IOException before initialization. Any planning failure is logged and rethrown
     * unchanged.
     */
    public static MigrationPlan planImport(ImportSource source) throws IOException {
        if (snapshot == null) {
            LOGGER.debug("[CONTROL Keybind] Import planning stopped: current key mappings are not ready.");
            throw new IOException("Key mappings are not ready");
        }
        LOGGER.debug("[CONTROL Keybind] Planning import from {}", source.displayName());
        try {
            MigrationPlan plan = new ExternalImportPlanner().plan(source, snapshot.entries());
            LOGGER.debug(
                    "[CONTROL Keybind] Import plan: exact matches={}, pending={}, missing={}, conflicts rejected={}, hard conflicts {} -> {}",
                    plan.exactMatches(),
                    plan.safeImports().size(),
                    plan.missingBindings(),
                    plan.conflictRejectedBindings(),
                    plan.hardConflictsBefore(),
                    plan.hardConflictsAfter()
            );
            return plan;
        } catch (IOException | RuntimeException exception) {
            LOGGER.debug("[CONTROL Keybind] Could not create import plan from {}", source.displayName(), exception);
            throw exception;
        }
    }

    /**
     * A null source becomes a null name, which the apply log reports as the existing import
     * screen.
     */
    public static ImportApplyResult applySelectedImport(MigrationPlan plan, ImportSource source) {
        return applySelectedImport(plan, source == null ? null : source.displayName());
    }

    /**
     * Returns only the applied count, discarding the rest of the result.
     */
    public static int applySelectedImport(MigrationPlan plan) {
        return applySelectedImport(plan, (String) null).applied();
    }

    /**
     * A missing options object, a null plan or a plan with no safe imports each return a result of
     * 0 applied, 0 attempted and options not saved, with nothing changed.
     */
    private static ImportApplyResult applySelectedImport(MigrationPlan plan, String sourceName) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1690 == null) {
            LOGGER.debug("[CONTROL Keybind] Import apply stopped: Minecraft options are not ready.");
            return new ImportApplyResult(0, 0, false);
        }
        if (plan == null) {
            LOGGER.debug("[CONTROL Keybind] Import apply stopped: no plan was provided.");
            return new ImportApplyResult(0, 0, false);
        }
        if (plan.safeImports().isEmpty()) {
            LOGGER.debug("[CONTROL Keybind] Import apply skipped: there are no changed exact matches to apply.");
            return new ImportApplyResult(0, 0, false);
        }
        if (profileStore == null) {
            profileStore = new GlobalProfileStore(GlobalStorageProvider.profileFile());
        }
        LOGGER.debug("[CONTROL Keybind] Import source: {}; exact matches: {}; pending: {}",
                sourceName == null ? "existing Forge import screen" : sourceName,
                plan.exactMatches(),
                plan.safeImports().size());
        LOGGER.debug("[CONTROL Keybind] Existing key conflicts do not block a player-confirmed import.");
        for (BindingImport binding : plan.safeImports()) {
            LOGGER.debug("[CONTROL Keybind] Applying {}:{}: {} -> {}",
                    binding.modId(), binding.translationKey(), binding.oldKey(), binding.newKey());
        }
        ImportApplyResult result = platform().applyImports(minecraft.field_1690, plan.safeImports());
        LOGGER.debug("[CONTROL Keybind] Applied bindings: {}/{}; failed: {}; options saved: {}",
                result.applied(), result.attempted(), result.failed(), result.optionsSaved());
        // The profile is saved only when options were actually written, so an unsaved change is
        // not stored as the player's profile.
        if (result.applied() > 0) {
            refreshSnapshot();
            if (result.optionsSaved()) {
                saveCurrentProfile();
            }
        }
        // A destination is marked complete only when every import succeeded. If the marker cannot
        // be saved, the import prompt stays eligible on later sessions.
        if (result.complete() && currentDestinationId != null) {
            // Reads the completed list from disk rather than memory, and skips duplicates so
            // repeated imports keep one entry.
            ArrayList<String> completed = new ArrayList<>(profileStore.load().completedImportDestinations());
            if (!completed.contains(currentDestinationId)) {
                completed.add(currentDestinationId);
            }
            if (persistImportPreferences(neverAskForImports, completed)) {
                LOGGER.debug("[CONTROL Keybind] Import marked complete for this destination.");
            } else {
                LOGGER.debug("[CONTROL Keybind] Import applied, but destination completion could not be saved; it remains retryable.");
            }
        }
        return result;
    }

    /**
     * The in-memory flag changes even if the save fails. Completed destinations are carried over
     * from disk.
     */
    public static void setNeverAskForImports(boolean neverAsk) {
        neverAskForImports = neverAsk;
        if (profileStore == null) {
            profileStore = new GlobalProfileStore(GlobalStorageProvider.profileFile());
        }
        persistImportPreferences(neverAskForImports, profileStore.load().completedImportDestinations());
    }

    public static boolean neverAskForImports() {
        return neverAskForImports;
    }

    public static List<ConflictFinding> manualConflicts() {
        return snapshot == null ? List.of() : snapshot.conflicts();
    }

    /**
     * Starts from the snapshot's groups keyed by identity. Each observed runtime conflict replaces
     * any group with the same key and the same action set, and adds its own runtime group. Ignored
     * identities are shown with IGNORED status. The result is sorted by severity ordinal, then
     * key, then identity.
     */
    public static List<ConflictGroup> manualConflictGroups() {
        if (snapshot == null) {
            return List.of();
        }
        Map<String, ConflictGroup> groups = new HashMap<>();
        for (ConflictGroup group : snapshot.groups()) {
            groups.put(group.identity(), group);
        }
        for (RuntimeConflict runtimeConflict : OBSERVED_RUNTIME_CONFLICTS.values()) {
            groups.entrySet().removeIf(entry -> sameActionSet(entry.getValue(), runtimeConflict));
            groups.put(runtimeConflict.identity(), ConflictGroup.runtime(runtimeConflict));
        }
        Set<String> ignored = Set.copyOf(RUNTIME_CONFLICTS.ignoredIdentities());
        return groups.values().stream()
                .map(group -> ignored.contains(group.identity())
                        ? group.withStatus(ConflictStatus.IGNORED, group.severity())
                        : group)
                .sorted(Comparator.<ConflictGroup, Integer>comparing(group -> group.severity().ordinal())
                        .thenComparing(ConflictGroup::key)
                        .thenComparing(ConflictGroup::identity))
                .toList();
    }

    /**
     * Returns the observed conflict whose key and action set match the group. The map is a
     * HashMap, so if several match, which one is returned is unspecified. With no match, the group
     * is converted into a manual conflict.
     */
    public static RuntimeConflict conflictFor(ConflictGroup group) {
        return OBSERVED_RUNTIME_CONFLICTS.values().stream()
                .filter(conflict -> sameActionSet(group, conflict))
                .findFirst()
                .orElseGet(group::asManualRuntimeConflict);
    }

    /**
     * Re-plans against a fresh snapshot, so bindings changed since startup are not overwritten
     * with stale targets.
     */
    public static int applyPendingSafeMigration() {
        if (pendingMigrationPlan == null || pendingMigrationPlan.safeImports().isEmpty()) {
            return 0;
        }
        String handledOpportunity = pendingMigrationOpportunityId;
        class_310 minecraft = class_310.method_1551();
        refreshSnapshot();
        MigrationPlan refreshedPlan = MIGRATION_PLANNER.plan(pendingMigrationPlan.match(), snapshot.entries());
        ImportApplyResult result = platform().applyImports(minecraft.field_1690, refreshedPlan.safeImports());
        if (result.applied() > 0) {
            refreshSnapshot();
        }
        // A complete apply clears the plan and marks the opportunity handled. A partial apply with
        // saved options clears only the plan and keeps the opportunity id, so the opportunity is
        // not marked handled. Otherwise the plan stays pending.
        if (result.complete()) {
            pendingMigrationPlan = null;
            pendingMigrationOpportunityId = null;
            saveCurrentProfile(handledOpportunity);
        } else if (result.applied() > 0 && result.optionsSaved()) {
            pendingMigrationPlan = null;
            saveCurrentProfile();
        }
        return result.applied();
    }

    /**
     * Marks the opportunity handled without applying anything, so the same migration is not
     * offered again.
     */
    public static void ignorePendingMigration() {
        if (pendingMigrationPlan != null) {
            String handledOpportunity = pendingMigrationOpportunityId;
            pendingMigrationPlan = null;
            pendingMigrationOpportunityId = null;
            saveCurrentProfile(handledOpportunity);
        }
    }

    /**
     * Does nothing without options. Otherwise it replaces the snapshot and the dispatcher
     * together, so later evaluations see current bindings.
     */
    private static void refreshSnapshot() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1690 == null) {
            return;
        }
        snapshot = platform().inspect(minecraft.field_1690);
        dispatcher = new ContextualDispatcher(snapshot.entries());
        ConflictMetrics metrics = snapshot.metrics();
        int indexedMappings = platform().indexedMappingCount(minecraft.field_1690);
        LOGGER.debug("Key mappings: registered={} indexed={} inspected={} groups={}; conflicts: entries={} assigned={} sharedKeys={} pairs={} critical={} high={} low={} safe={} textSafety={} deduplicated={}",
                minecraft.field_1690.field_1839.length,
                indexedMappings,
                metrics.totalEntries(),
                metrics.groupCount(),
                metrics.totalEntries(),
                metrics.assignedEntries(),
                metrics.keysWithMultipleBindings(),
                metrics.pairCount(),
                metrics.criticalCount(),
                metrics.highCount(),
                metrics.lowCount(),
                metrics.safeCount(),
                metrics.textSafetyCount(),
                metrics.deduplicatedPairs());
    }

    /**
     * Runs once, from the first tick that produced a snapshot. It loads the store, restores
     * onboarding and ignored-conflict state, builds the current profile, and plans a migration
     * from the best-matching saved profile unless that opportunity was already handled. It then
     * loads import preferences, possibly shows the startup tip, and persists.
     */
    private static void initializeMemory() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1690 == null || snapshot == null) {
            return;
        }
        profileStore = new GlobalProfileStore(GlobalStorageProvider.profileFile());
        GlobalStoreDocument document = profileStore.load();
        LOGGER.debug("[CONTROL Keybind] Global profile store: {}", profileStore.file());
        LOGGER.debug("[CONTROL Keybind] Profiles found: {}", document.profiles().size());
        helpTipShown = document.helpTipShown();
        helpTipsEnabled = document.helpTipsEnabled();
        int storedSessions = document.onboardingSessions();
        // A stored 0 with the tip already shown counts as 3 sessions. Otherwise it is the stored
        // count plus 1: 0 becomes 1 and 4 becomes 5. Capping the stored value at MAX-1 keeps the
        // increment from overflowing.
        onboardingSessions = storedSessions == 0 && helpTipShown ? 3 : Math.min(Integer.MAX_VALUE - 1, storedSessions) + 1;
        successfulHelpUses = document.successfulHelpUses();
        RUNTIME_CONFLICTS.restoreIgnored(document.ignoredConflicts());
        currentProfile = platform().createProfile(minecraft, snapshot.entries());
        LOGGER.debug("[CONTROL Keybind] Current environment: minecraft={} loader={} mods={} bindings={}",
                currentProfile.minecraftVersion(), currentProfile.loader(), currentProfile.mods().size(), currentProfile.bindings().size());
        savedProfiles = document.profiles();
        ProfileMatch match = PROFILE_MATCHER.bestMatch(currentProfile, savedProfiles);
        String opportunityId = match == null ? null : MigrationOpportunity.id(match.profile(), currentProfile);
        if (opportunityId != null && !document.handledMigrationOpportunities().contains(opportunityId)) {
            MigrationPlan plan = MIGRATION_PLANNER.plan(match, snapshot.entries());
            if (!plan.safeImports().isEmpty()) {
                pendingMigrationPlan = plan;
                pendingMigrationOpportunityId = opportunityId;
            }
        }
        neverAskForImports = document.neverAskForImports();
        // The Windows flag is true when os.name contains "win" in any letter case.
        currentDestinationId = ImportOnboardingPolicy.destinationIdentity(
                minecraft.field_1697.toPath(),
                System.getProperty("os.name", "").toLowerCase().contains("win")
        );
        if (HelpTipPolicy.shouldShowAtStartup(helpTipsEnabled, onboardingSessions, successfulHelpUses)) {
            helpTipShown = true;
            showHelpTip(ClientToast.STARTUP_HELP);
        }
        // Onboarding state is persisted first. The profile save that follows is skipped while a
        // migration plan is pending.
        persistOnboardingState();
        saveCurrentProfile();
    }

    private static void saveCurrentProfile() {
        saveCurrentProfile(null);
    }

    /**
     * Without a handled opportunity, it skips entirely while a migration plan with safe imports is
     * pending. An unchanged profile with no handled opportunity writes nothing.
     */
    private static void saveCurrentProfile(String handledOpportunity) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1690 == null || snapshot == null) {
            return;
        }
        if (handledOpportunity == null && pendingMigrationPlan != null && !pendingMigrationPlan.safeImports().isEmpty()) {
            return;
        }
        if (profileStore == null) {
            profileStore = new GlobalProfileStore(GlobalStorageProvider.profileFile());
        }
        ProfileSnapshot nextProfile = platform().createProfile(minecraft, snapshot.entries());
        GlobalStoreDocument existing = profileStore.load();
        ArrayList<ProfileSnapshot> profiles = new ArrayList<>(existing.profiles());
        ProfileSnapshot persistedProfile = profiles.stream()
                .filter(profile -> profile.profileId().equals(nextProfile.profileId()))
                .findFirst()
                .orElse(null);
        // The stored profile with the same id is compared field by field. Any difference, or no
        // stored copy, counts as a change.
        boolean profileChanged = persistedProfile == null || !sameProfileContent(persistedProfile, nextProfile);
        currentProfile = profileChanged ? nextProfile : persistedProfile;
        if (profileChanged) {
            // The profile is removed by id and appended, so a changed profile moves to the end of
            // the list.
            profiles.removeIf(profile -> profile.profileId().equals(currentProfile.profileId()));
            profiles.add(currentProfile);
        } else if (handledOpportunity == null) {
            lastSavedProfile = currentProfile;
            return;
        }
        List<String> handledOpportunities = handledOpportunity == null
                ? existing.handledMigrationOpportunities()
                : MigrationOpportunity.markHandled(existing.handledMigrationOpportunities(), handledOpportunity);
        try {
            // Writes format version 1. helpTipShown is OR-ed with the disk value, so it is never
            // cleared. Ignored conflicts and import preferences are copied from disk unchanged.
            profileStore.save(new GlobalStoreDocument(
                    1,
                    profiles,
                    existing.ignoredConflicts(),
                    existing.helpTipShown() || helpTipShown,
                    helpTipsEnabled,
                    onboardingSessions,
                    successfulHelpUses,
                    handledOpportunities,
                    existing.neverAskForImports(),
                    existing.completedImportDestinations()
            ));
            // savedProfiles and lastSavedProfile change only after a successful write.
            savedProfiles = List.copyOf(profiles);
            lastSavedProfile = nextProfile;
        } catch (IOException exception) {
            LOGGER.warn("Could not save global control profile to {}", profileStore.file(), exception);
        }
    }

    /**
     * A press is finalized once it is at least two ticks old, so a press queued on tick 10 is
     * handled on tick 12. This gives onKeybindConsumed time to record which actions ran.
     */
    private static void finalizePendingPresses() {
        while (!pendingPresses.isEmpty() && clientTick - pendingPresses.peekFirst().createdTick >= 2) {
            PendingPress press = pendingPresses.removeFirst();
            class_310 minecraft = class_310.method_1551();
            boolean adapterConfirmed = !press.screenInput && press.decision.eligibleCandidates().stream()
                    .anyMatch(entry -> withAnalysisScreen(press.sourceScreen,
                            () -> platform().isStronglyEligible(entry, minecraft)));
            // Screen presses get SCREEN_HANDLED and presses with nothing consumed get NONE.
            // Consumed presses get NATIVE_ADAPTER_CONFIRMED when the platform calls any eligible
            // action strongly eligible, and NATIVE_CONSUMPTION otherwise.
            RuntimeEvidence evidence = press.screenInput
                    ? RuntimeEvidence.SCREEN_HANDLED
                    : press.executedReferences.isEmpty()
                            ? RuntimeEvidence.NONE
                            : adapterConfirmed ? RuntimeEvidence.NATIVE_ADAPTER_CONFIRMED : RuntimeEvidence.NATIVE_CONSUMPTION;
            recordRecentInput(press, evidence);
            // Each finalized press is reported to the tracker. Only the conflicts it returns are
            // queued for notification.
            RUNTIME_CONFLICTS.observe(
                            press.decision.key(),
                            press.decision.context(),
                            press.decision.eligibleCandidates(),
                            Set.copyOf(press.executedReferences),
                            evidence,
                            System.currentTimeMillis()
                    )
                    .ifPresent(CalroBexClient::queueRuntimeConflict);
        }
    }

    /**
     * Every conflict is stored for help and the conflict list. Notification happens only if no
     * toast is waiting and the 8-second cooldown has passed. A suppressed conflict is not marked
     * notified.
     */
    private static void queueRuntimeConflict(RuntimeConflict conflict) {
        OBSERVED_RUNTIME_CONFLICTS.put(conflict.identity(), conflict);
        long now = System.currentTimeMillis();
        if (pendingRuntimeConflict == null && now >= runtimeNotificationSilenceUntil) {
            RUNTIME_CONFLICTS.markNotified(conflict.identity());
            pendingRuntimeConflict = conflict;
            // Critical conflicts are shown 650 ms after confirmation and others after 900 ms. The
            // cooldown is counted from queue time, not display time.
            long notificationDelay = conflict.severity() == ConflictSeverity.CRITICAL ? 650L : 900L;
            pendingRuntimeConflictAt = now + notificationDelay;
            runtimeNotificationSilenceUntil = now + RUNTIME_NOTIFICATION_COOLDOWN_MILLIS;
            LOGGER.debug("Runtime conflict confirmed: key={} context={} candidates={} executed={} lost={} provenLoss={} evidence={} occurrences={}",
                    conflict.key(),
                    conflict.context(),
                    conflict.candidates().stream().map(KeybindEntry::translationKey).toList(),
                    conflict.executed().stream().map(KeybindEntry::translationKey).toList(),
                    conflict.lost().stream().map(KeybindEntry::translationKey).toList(),
                    conflict.provenLoss(),
                    conflict.evidence(),
                    conflict.occurrenceCount());
        }
    }

    /**
     * The first prune happens at tick 200, because lastRuntimePruneTick starts at 0.
     */
    private static void pruneRuntimeState() {
        if (clientTick - lastRuntimePruneTick < RUNTIME_PRUNE_INTERVAL_TICKS) {
            return;
        }
        lastRuntimePruneTick = clientTick;
        long now = System.currentTimeMillis();
        RUNTIME_CONFLICTS.prune(now, RUNTIME_STATE_TTL_MILLIS);
        long cutoff = now - RUNTIME_STATE_TTL_MILLIS;
        // Ignored identities keep their observed conflict, however old, so the IGNORED entry stays
        // in the conflict list.
        OBSERVED_RUNTIME_CONFLICTS.entrySet().removeIf(entry ->
                entry.getValue().lastSeenEpochMillis() < cutoff && !RUNTIME_CONFLICTS.isIgnored(entry.getKey()));
    }

    private static void showPendingRuntimeConflict() {
        if (pendingRuntimeConflict == null || System.currentTimeMillis() < pendingRuntimeConflictAt) {
            return;
        }
        // While a key-help screen is open, the conflict stays pending and is shown on a later
        // tick.
        if (currentScreen() instanceof KeyHelpCaptureScreen || currentScreen() instanceof KeyHelpScreen) {
            return;
        }
        RuntimeConflict conflict = pendingRuntimeConflict;
        pendingRuntimeConflict = null;
        class_2561 message;
        // The blocked message needs a proven loss with both a lost and an executed action. It
        // names the first of each. Otherwise the message gives the candidate count and the key.
        if (conflict.provenLoss() && !conflict.lost().isEmpty() && !conflict.executed().isEmpty()) {
            message = class_2561.method_43469("calrobex.toast.blocked",
                    KeybindText.action(conflict.lost().get(0)),
                    KeybindText.action(conflict.executed().get(0)),
                    platform().helpKeyMessage());
        } else {
            message = class_2561.method_43469("calrobex.toast.competition",
                    conflict.candidates().size(),
                    KeybindText.displayKey(conflict.key()),
                    platform().helpKeyMessage());
        }
        platform().showToast(ClientToast.RUNTIME_CONFLICT,
                class_2561.method_43471("calrobex.product.name"),
                message);
    }

    /**
     * Shown at most once per session, and only while a class_442 screen is current, which becomes
     * the prompt's parent.
     */
    private static void maybeShowMigrationPrompt() {
        if (migrationPromptShown || pendingMigrationPlan == null || !(currentScreen() instanceof class_442)) {
            return;
        }
        migrationPromptShown = true;
        setScreen(new MigrationPromptScreen(currentScreen(), pendingMigrationPlan));
    }

    /**
     * The once-per-session flag is set whether or not the policy asks, so the store is loaded at
     * most once per session for this decision. It requires initialization to have set both the
     * destination and the store.
     */
    private static void maybeShowImportPrompt() {
        if (importPromptShownThisSession
                || !(currentScreen() instanceof class_442)
                || currentDestinationId == null
                || profileStore == null) {
            return;
        }
        GlobalStoreDocument document = profileStore.load();
        if (!ImportOnboardingPolicy.shouldAsk(
                neverAskForImports,
                currentDestinationId,
                document.completedImportDestinations())) {
            importPromptShownThisSession = true;
            return;
        }
        importPromptShownThisSession = true;
        setScreen(new ImportPromptScreen(currentScreen()));
    }

    /**
     * Returns whether the write succeeded. The other stored fields are kept through
     * withImportPreferences.
     */
    private static boolean persistImportPreferences(boolean neverAsk, List<String> completed) {
        if (profileStore == null) {
            profileStore = new GlobalProfileStore(GlobalStorageProvider.profileFile());
        }
        GlobalStoreDocument existing = profileStore.load();
        try {
            profileStore.save(existing.withImportPreferences(neverAsk, completed));
            return true;
        } catch (IOException exception) {
            LOGGER.warn("Could not save control import preferences to {}",
                    profileStore.file(), exception);
            return false;
        }
    }

    public static boolean helpTipsEnabled() {
        return helpTipsEnabled;
    }

    public static class_2561 helpKeyMessage() {
        return platform().helpKeyMessage();
    }

    public static Map<String, String> loadedModDisplayNames() {
        return platform().loadedModDisplayNames();
    }

    public static Map<String, List<Path>> modEnglishLanguageFiles() {
        return platform().modEnglishLanguageFiles();
    }

    /**
     * Disabling tips also cancels a world tip that is already scheduled.
     */
    public static void setHelpTipsEnabled(boolean enabled) {
        helpTipsEnabled = enabled;
        if (!enabled) {
            pendingWorldTipAt = -1L;
        }
        persistOnboardingState();
    }

    /**
     * Each submitted help key is counted and saved immediately, which feeds the tip policy.
     */
    private static void recordSuccessfulHelpUse() {
        successfulHelpUses = Math.min(Integer.MAX_VALUE, successfulHelpUses + 1);
        persistOnboardingState();
    }

    /**
     * Leaving the world cancels a scheduled tip. Only the first world entry in a session can
     * schedule one, and it is scheduled 100 ticks later.
     */
    private static void observeWorldEntry() {
        class_310 minecraft = class_310.method_1551();
        boolean inWorld = minecraft.field_1687 != null && minecraft.field_1724 != null;
        if (!inWorld) {
            pendingWorldTipAt = -1L;
            return;
        }
        if (worldEntryObservedThisSession) {
            return;
        }
        worldEntryObservedThisSession = true;
        if (HelpTipPolicy.shouldShowAtWorldEntry(helpTipsEnabled, onboardingSessions, successfulHelpUses)) {
            pendingWorldTipAt = clientTick + 100L;
        }
    }

    /**
     * At the due tick, it re-checks the settings, the policy and presence in the world, because
     * any of them may have changed during the delay.
     */
    private static void showPendingWorldTip() {
        if (pendingWorldTipAt < 0L || clientTick < pendingWorldTipAt) {
            return;
        }
        pendingWorldTipAt = -1L;
        if (worldTipShownThisSession
                || !helpTipsEnabled
                || !HelpTipPolicy.shouldShowAtWorldEntry(helpTipsEnabled, onboardingSessions, successfulHelpUses)) {
            return;
        }
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null || minecraft.field_1724 == null) {
            return;
        }
        worldTipShownThisSession = true;
        showHelpTip(ClientToast.WORLD_HELP);
    }

    public static void showFirstRunTip() {
        showHelpTip(ClientToast.STARTUP_HELP);
    }

    private static void showHelpTip(ClientToast toast) {
        platform().showToast(toast,
                class_2561.method_43471("calrobex.product.name"),
                class_2561.method_43469("calrobex.help.first_run", platform().helpKeyMessage()));
    }

    /**
     * A count of zero or less shows nothing. The count itself is not part of the message.
     */
    public static void showControlsImported(int count) {
        if (count <= 0) {
            return;
        }
        platform().showToast(ClientToast.CONTROLS_IMPORTED,
                class_2561.method_43471("calrobex.product.name"),
                class_2561.method_43471("calrobex.toast.controls_imported"));
    }

    /**
     * Rewrites only the onboarding fields from memory. helpTipShown is OR-ed with the disk value,
     * and everything else comes from the loaded document.
     */
    private static void persistOnboardingState() {
        if (profileStore == null) {
            profileStore = new GlobalProfileStore(GlobalStorageProvider.profileFile());
        }
        GlobalStoreDocument existing = profileStore.load();
        try {
            profileStore.save(new GlobalStoreDocument(
                    1,
                    existing.profiles(),
                    existing.ignoredConflicts(),
                    existing.helpTipShown() || helpTipShown,
                    helpTipsEnabled,
                    onboardingSessions,
                    successfulHelpUses,
                    existing.handledMigrationOpportunities(),
                    existing.neverAskForImports(),
                    existing.completedImportDestinations()
            ));
        } catch (IOException exception) {
            LOGGER.warn("Could not save Ctrl+K onboarding state to {}", profileStore.file(), exception);
        }
    }

    /**
     * Two entries are the same action when both the mod id and the translation key match, whatever
     * key each is bound to.
     */
    private static boolean sameAction(KeybindEntry first, KeybindEntry second) {
        return first.modId().equals(second.modId())
                && first.translationKey().equals(second.translationKey());
    }

    /**
     * Compares, null-safely, every profile field that decides whether a save is needed.
     */
    private static boolean sameProfileContent(ProfileSnapshot first, ProfileSnapshot second) {
        return Objects.equals(first.profileId(), second.profileId())
                && Objects.equals(first.minecraftVersion(), second.minecraftVersion())
                && Objects.equals(first.loader(), second.loader())
                && Objects.equals(first.loaderVersion(), second.loaderVersion())
                && Objects.equals(first.packFingerprint(), second.packFingerprint())
                && Objects.equals(first.mods(), second.mods())
                && Objects.equals(first.bindings(), second.bindings());
    }

    /**
     * An entry counts as active only while options exist and the platform reports it active for
     * the current game state.
     */
    private static DispatchDecision evaluate(String key, InputContext context, class_310 minecraft) {
        return dispatcher.evaluate(key, context, entry ->
                minecraft.field_1690 != null && platform().isActive(entry, minecraft.field_1690, minecraft));
    }

    /**
     * Requires the same key, the same number of actions, and a matching candidate for each group
     * action by mod id and translation key.
     */
    private static boolean sameActionSet(ConflictGroup group, RuntimeConflict conflict) {
        return group.key().equals(conflict.key())
                && group.actions().size() == conflict.candidates().size()
                && group.actions().stream().allMatch(action ->
                conflict.candidates().stream().anyMatch(candidate -> sameAction(action, candidate)));
    }

    /**
     * Drops the oldest presses beyond 16, so a burst of presses cannot grow the queue without
     * bound.
     */
    private static void trimPendingPresses() {
        while (pendingPresses.size() > 16) {
            pendingPresses.removeFirst();
        }
    }

    /**
     * Presses with fewer than two eligible actions are never recorded. Entries older than 8
     * seconds are dropped before appending, and the oldest are trimmed beyond 24.
     */
    private static void recordRecentInput(PendingPress press, RuntimeEvidence evidence) {
        if (press.decision.eligibleCandidates().size() < 2) {
            return;
        }
        long now = System.currentTimeMillis();
        recentInputs.removeIf(input -> now - input.seenAt > RECENT_INPUT_WINDOW_MILLIS);
        recentInputs.addLast(new RecentInput(
                ConflictGroup.identity(press.decision.key(), press.decision.context(), press.decision.eligibleCandidates()),
                press.decision.key(),
                press.decision.context(),
                press.decision.eligibleCandidates(),
                Set.copyOf(press.executedReferences),
                evidence,
                now
        ));
        while (recentInputs.size() > RECENT_INPUT_LIMIT) {
            recentInputs.removeFirst();
        }
    }

    /**
     * Writes the tracker's current ignored set and copies the other fields from disk. helpTipShown
     * is OR-ed as in the other writers.
     */
    private static void persistIgnoredConflicts() {
        if (profileStore == null) {
            profileStore = new GlobalProfileStore(GlobalStorageProvider.profileFile());
        }
        GlobalStoreDocument existing = profileStore.load();
        try {
            profileStore.save(new GlobalStoreDocument(
                    1,
                    existing.profiles(),
                    RUNTIME_CONFLICTS.ignoredIdentities(),
                    existing.helpTipShown() || helpTipShown,
                    helpTipsEnabled,
                    onboardingSessions,
                    successfulHelpUses,
                    existing.handledMigrationOpportunities(),
                    existing.neverAskForImports(),
                    existing.completedImportDestinations()
            ));
        } catch (IOException exception) {
            LOGGER.warn("Could not save ignored runtime conflicts to {}", profileStore.file(), exception);
        }
    }

    /**
     * executedReferences is the only mutable part. onKeybindConsumed fills it until the press is
     * finalized.
     */
    private static final class PendingPress {
        private final DispatchDecision decision;
        private final long createdTick;
        private final boolean screenInput;
        private final class_437 sourceScreen;
        private final HashSet<String> executedReferences = new HashSet<>();

        private PendingPress(DispatchDecision decision, long createdTick, boolean screenInput, class_437 sourceScreen) {
            this.decision = decision;
            this.createdTick = createdTick;
            this.screenInput = screenInput;
            this.sourceScreen = sourceScreen;
        }
    }

    private record HelpSession(class_437 parent, InputContext context, long expiresAt) {
    }

    /**
     * Stores immutable copies of the candidates and executed references, so later changes to the
     * press do not alter the record.
     */
    private static final class RecentInput {
        private final String identity;
        private final String key;
        private final InputContext context;
        private final List<KeybindEntry> candidates;
        private final Set<String> executedReferences;
        private final RuntimeEvidence evidence;
        private final long seenAt;

        private RecentInput(
                String identity,
                String key,
                InputContext context,
                List<KeybindEntry> candidates,
                Set<String> executedReferences,
                RuntimeEvidence evidence,
                long seenAt) {
            this.identity = identity;
            this.key = key;
            this.context = context;
            this.candidates = List.copyOf(candidates);
            this.executedReferences = Set.copyOf(executedReferences);
            this.evidence = evidence;
            this.seenAt = seenAt;
        }

        /**
         * A loss is proven only with adapter-confirmed evidence where some, but not all,
         * candidates ran. Example: with three candidates and one executed, the other two are lost,
         * giving CONFIRMED confidence and CRITICAL severity. Anything else yields OBSERVED
         * confidence and HIGH severity with no lost entries, and the occurrence count is always 1.
         */
        private RuntimeConflict asConflict() {
            List<KeybindEntry> executed = candidates.stream()
                    .filter(entry -> executedReferences.contains(entry.nativeReference()))
                    .toList();
            boolean provenLoss = evidence == RuntimeEvidence.NATIVE_ADAPTER_CONFIRMED
                    && !executed.isEmpty()
                    && executed.size() < candidates.size();
            List<KeybindEntry> lost = provenLoss
                    ? candidates.stream().filter(entry -> !executed.contains(entry)).toList()
                    : List.of();
            return new RuntimeConflict(
                    identity,
                    key,
                    context,
                    candidates,
                    executed,
                    lost,
                    provenLoss,
                    provenLoss ? RuntimeConfidence.CONFIRMED : RuntimeConfidence.OBSERVED,
                    provenLoss ? ConflictSeverity.CRITICAL : ConflictSeverity.HIGH,
                    evidence,
                    1,
                    seenAt
            );
        }
    }
}
