/*
 * Tracks the client's key bindings, finds keys that fire two or more eligible actions, and reports
 * them through toasts, a help capture screen, quick-fix helpers and title-screen prompts. All
 * state is static. Each client tick first retries building the binding snapshot and loading stored
 * memory until the options exist. Later ticks finalize queued presses, prune old runtime data and
 * show delayed toasts or prompts. Key hooks fill PendingPress records, and finalizePendingPresses
 * turns them into evidence for the runtime conflict tracker. Every binding change calls
 * refreshSnapshot so the dispatcher and conflict lists follow the live options, and most store
 * writes reload the document first and carry over fields they do not own.
 */
package dev.calrobex.neoforge;

import com.mojang.blaze3d.platform.InputConstants;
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
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

public final class CalroBexClient {
  private static final Logger LOGGER = LogUtils.getLogger();
  public static final String HELP_KEY_NAME = "key.calrobex.help";
  /**
   * Defaults to Control+K in the in-game conflict context. handleAssistKeyPress and
   * handleAssistMouseButton match raw input against this mapping and its modifier directly.
   */
  private static final KeyMapping HELP_KEY = new KeyMapping(
      HELP_KEY_NAME,
      KeyConflictContext.IN_GAME,
      KeyModifier.CONTROL,
      InputConstants.Type.KEYSYM,
      GLFW.GLFW_KEY_K,
      "key.categories.calrobex");
  private static final NeoForgeKeybindInspector INSPECTOR = new NeoForgeKeybindInspector();
  private static final ProfileMatcher PROFILE_MATCHER = new ProfileMatcher();
  private static final MigrationPlanner MIGRATION_PLANNER = new MigrationPlanner();
  private static final RuntimeConflictTracker RUNTIME_CONFLICTS = new RuntimeConflictTracker();
  /**
   * Keyed by conflict identity. queueRuntimeConflict fills it, help analysis and
   * manualConflictGroups read it, a successful applyQuickFix removes its entry, and
   * pruneRuntimeState drops entries older than the TTL unless they are ignored.
   */
  private static final Map<String, RuntimeConflict> OBSERVED_RUNTIME_CONFLICTS = new HashMap<>();
  /**
   * Stays null until the first tick on which options exist. Most public entry points return early
   * or return empty results while it is null.
   */
  private static KeybindSnapshot snapshot;
  /**
   * Starts with no entries so it is never null; refreshSnapshot replaces it with one built from
   * the current snapshot.
   */
  private static ContextualDispatcher dispatcher = new ContextualDispatcher(List.of());
  private static ProfileSnapshot currentProfile;
  /**
   * Set together with pendingMigrationOpportunityId in initializeMemory. The id is kept so the
   * opportunity can be marked handled when the plan is applied or ignored.
   */
  private static MigrationPlan pendingMigrationPlan;
  private static String pendingMigrationOpportunityId;
  private static GlobalProfileStore profileStore;
  /**
   * Presses of keys with two or more eligible candidates, oldest first, waiting to be finalized.
   * trimPendingPresses caps the queue at 16.
   */
  private static final Deque<PendingPress> pendingPresses = new ArrayDeque<>();
  /**
   * Counts ClientTickEvent.Post calls. The press delay, the prune interval and the world tip delay
   * use ticks, while conflict toasts and help capture use wall-clock milliseconds.
   */
  private static long clientTick;
  private static RuntimeConflict pendingRuntimeConflict;
  /**
   * Wall-clock time after which the pending runtime toast may appear; set by queueRuntimeConflict.
   */
  private static long pendingRuntimeConflictAt;
  /**
   * No new runtime toast is queued before this time. queueRuntimeConflict sets it 8000 ms ahead
   * each time it queues one.
   */
  private static long runtimeNotificationSilenceUntil;
  private static final long RUNTIME_NOTIFICATION_COOLDOWN_MILLIS = 8000L;
  private static final long HELP_CAPTURE_WINDOW_MILLIS = 10000L;
  private static final long RECENT_INPUT_WINDOW_MILLIS = 8000L;
  /**
   * 30 minutes, which is 1,800,000 ms.
   */
  private static final long RUNTIME_STATE_TTL_MILLIS = 30L * 60L * 1_000L;
  /**
   * At 20 ticks per second this prunes about every 10 seconds.
   */
  private static final long RUNTIME_PRUNE_INTERVAL_TICKS = 200L;
  private static final int RECENT_INPUT_LIMIT = 24;
  /**
   * Separate toast ids keep each toast kind independent, because addOrUpdate replaces a visible
   * toast only when the id matches.
   */
  private static final SystemToast.SystemToastId HELP_TIP_TOAST_ID = new SystemToast.SystemToastId(6100L);
  private static final SystemToast.SystemToastId HELP_WORLD_TIP_TOAST_ID = new SystemToast.SystemToastId(6103L);
  private static final SystemToast.SystemToastId RUNTIME_TOAST_ID = new SystemToast.SystemToastId(6101L);
  private static final SystemToast.SystemToastId IMPORT_TOAST_ID = new SystemToast.SystemToastId(6102L);
  private static final Deque<RecentInput> recentInputs = new ArrayDeque<>();
  /**
   * Non-null while the capture screen waits for a key. Both begin paths refuse while it is set, so
   * help sessions never nest.
   */
  private static HelpSession helpSession;
  private static boolean helpTipShown;
  private static boolean helpTipsEnabled = true;
  private static int onboardingSessions;
  private static int successfulHelpUses;
  private static boolean migrationPromptShown;
  private static boolean worldEntryObservedThisSession;
  private static boolean worldTipShownThisSession;
  /**
   * -1 means no world tip is scheduled; any other value is the tick at which it fires.
   */
  private static long pendingWorldTipAt = -1L;
  private static long lastRuntimePruneTick;
  private static ProfileSnapshot lastSavedProfile;
  /**
   * Mirrors the stored profiles, including the current environment's profile; the savedProfiles()
   * accessor filters that one out.
   */
  private static List<ProfileSnapshot> savedProfiles = List.of();
  private static boolean neverAskForImports;
  private static boolean importPromptShownThisSession;
  /**
   * Derived once in initializeMemory. While it is null, no import prompt is shown and no import is
   * marked complete.
   */
  private static String currentDestinationId;

  /**
   * Everything is static, so no instances are created.
   */
  private CalroBexClient() {
  }

  /**
   * Adds the help mapping to the controls list so it can be rebound like any other key.
   */
  public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
    event.register(HELP_KEY);
  }

  /**
   * Exact match on the help mapping's name only.
   */
  public static boolean isInternalKeybind(String key) {
    return HELP_KEY_NAME.equals(key);
  }

  /**
   * Order matters. refreshSnapshot leaves snapshot null while options are missing and
   * initializeMemory then returns, so both retry each tick until they succeed together. Presses
   * are finalized before the toast check, so a conflict they confirm is queued now and shown on a
   * later tick once its delay has passed.
   */
  @SubscribeEvent
  public static void onClientTick(ClientTickEvent.Post event) {
    clientTick++;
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
   * Any screen closing re-reads the bindings, since edits made on that screen are only now final,
   * then saves the profile. saveCurrentProfile writes only when content changed and no migration
   * is pending.
   */
  @SubscribeEvent
  public static void onScreenClosing(ScreenEvent.Closing event) {
    if (snapshot != null) {
      refreshSnapshot();
      saveCurrentProfile();
    }
  }

  /**
   * Rearranges the vanilla Controls footer into reset, this mod's button and done, centred on one
   * row. If either vanilla button cannot be found, the new button is placed on its own row 52 px
   * above the bottom instead.
   */
  @SubscribeEvent
  public static void onScreenInit(ScreenEvent.Init.Post event) {
    if (!(event.getScreen() instanceof KeyBindsScreen screen)) {
      return;
    }
    Button resetButton = null;
    Button doneButton = null;
    for (GuiEventListener child : screen.children()) {
      // Buttons are told apart by translation key rather than visible text, so the lookup works in
      // every language.
      if (!(child instanceof Button button) || !(button.getMessage().getContents() instanceof TranslatableContents contents)) {
        continue;
      }
      if ("controls.resetAll".equals(contents.getKey())) {
        resetButton = button;
      } else if ("gui.done".equals(contents.getKey())) {
        doneButton = button;
      }
    }
    if (resetButton == null || doneButton == null) {
      LOGGER.warn("Could not find the vanilla Controls footer buttons; placing CONTROL Keybind on a separate row");
      event.addListener(Button.builder(Component.translatable("calrobex.controls.button"), button -> openMainScreen(screen))
          .bounds(screen.width / 2 - 75, screen.height - 52, 150, 20).build());
      return;
    }
    Button calroBexButton = Button.builder(Component.translatable("calrobex.controls.button"), button -> openMainScreen(screen))
        .bounds(0, 0, 1, 20).build();
    Font font = Minecraft.getInstance().font;
    int gap = 4;
    // Each width is the text width plus 16 px of padding, with a floor. A 40 px reset label gives
    // max(64, 56) = 64.
    int[] widths = {
        Math.max(64, font.width(resetButton.getMessage()) + 16),
        Math.max(84, font.width(calroBexButton.getMessage()) + 16),
        Math.max(48, font.width(doneButton.getMessage()) + 16)
    };
    // 6 px margin per side plus two gaps. On a 320 px screen: 320 - 12 - 8 = 300 px available.
    fitFooterWidths(widths, Math.max(0, screen.width - 12 - gap * 2));
    // Centres the row. Widths 64 + 100 + 48 = 212 on a 320 px screen give (320 - 212 - 8) / 2 =
    // 50.
    int left = (screen.width - widths[0] - widths[1] - widths[2] - gap * 2) / 2;
    int y = screen.height - 29;
    resetButton.setWidth(widths[0]);
    resetButton.setPosition(left, y);
    calroBexButton.setWidth(widths[1]);
    calroBexButton.setPosition(left + widths[0] + gap, y);
    doneButton.setWidth(widths[2]);
    doneButton.setPosition(left + widths[0] + gap + widths[1] + gap, y);
    event.addListener(calroBexButton);
  }

  /**
   * Removes only the overflow, first from the middle button, then reset, then done, each down to
   * its minimum of 72, 56 and 44. The caller's floors (84, 64, 48) exceed these minimums, so a
   * reduction is never negative. Example: {64, 100, 48} = 212 with 180 available. Middle loses
   * min(32, 28) = 28, reaching 72; reset loses 4, reaching 60; done keeps 48, for a total of 180.
   */
  private static void fitFooterWidths(int[] widths, int available) {
    int total = widths[0] + widths[1] + widths[2];
    int[] minimums = {56, 72, 44};
    for (int index : new int[] {1, 0, 2}) {
      int reduction = Math.min(Math.max(0, total - available), widths[index] - minimums[index]);
      widths[index] -= reduction;
      total -= reduction;
    }
    // Last resort when even the minimums overflow: every width is scaled by available / total and
    // floored, with at least 1 px each. {56, 72, 44} = 172 into 150 gives scale 0.872 and widths
    // {48, 62, 38}. The total > 0 check avoids dividing by zero.
    if (total > available && total > 0) {
      double scale = Math.max(0.0, (double) available / total);
      for (int index = 0; index < widths.length; index++) {
        widths[index] = Math.max(1, (int) Math.floor(widths[index] * scale));
      }
    }
  }

  /**
   * Records a screen key press of a bare key that two or more eligible actions share. Presses are
   * skipped on the capture screen, during text input, for bare modifiers and for any chord.
   */
  @SubscribeEvent
  public static void onScreenKeyPressedPre(ScreenEvent.KeyPressed.Pre event) {
    Minecraft minecraft = Minecraft.getInstance();
    if (snapshot == null
        || event.getScreen() instanceof KeyHelpCaptureScreen
        || ClientContextDetector.detect(event.getScreen()) == InputContext.TEXT_INPUT) {
      return;
    }
    String key = InputConstants.getKey(event.getKeyCode(), event.getScanCode()).getName();
    if (InputKeyPolicy.isBareModifier(key) || event.getModifiers() != 0) {
      return;
    }
    DispatchDecision decision = evaluate(key, InputContext.SCREEN, minecraft);
    // A key with fewer than two eligible actions cannot be a runtime conflict, so nothing is
    // queued.
    if (decision.eligibleCandidates().size() < 2) {
      return;
    }
    // onScreenKeyPressedPost removes the newest matching screen record. A record that never
    // reaches that handler stays queued and is later finalized with SCREEN_HANDLED evidence.
    pendingPresses.addLast(new PendingPress(decision, clientTick, true, event.getScreen()));
    trimPendingPresses();
  }

  /**
   * Searches newest first and removes at most one record per event, so repeated presses of the
   * same key cancel one record each.
   */
  @SubscribeEvent
  public static void onScreenKeyPressedPost(ScreenEvent.KeyPressed.Post event) {
    String key = InputConstants.getKey(event.getKeyCode(), event.getScanCode()).getName();
    Iterator<PendingPress> iterator = pendingPresses.descendingIterator();
    while (iterator.hasNext()) {
      PendingPress pending = iterator.next();
      if (pending.screenInput && pending.decision.key().equals(key)) {
        iterator.remove();
        return;
      }
    }
  }

  public static boolean isTextInputActive(Minecraft minecraft) {
    return ClientContextDetector.isTextInputActive(minecraft);
  }

  /**
   * Accepts only fresh presses (not repeats or releases) of a bound help key, outside text input
   * and after the snapshot exists. Returns true only when a help session actually starts.
   */
  public static boolean handleAssistKeyPress(int keyCode, int scanCode, int action, int modifiers) {
    if (action != GLFW.GLFW_PRESS || helpSession != null || HELP_KEY.isUnbound()) {
      return false;
    }
    Minecraft minecraft = Minecraft.getInstance();
    if (isTextInputActive(minecraft) || snapshot == null || !HELP_KEY.matches(keyCode, scanCode)) {
      return false;
    }
    KeyModifier modifier = HELP_KEY.getKeyModifier();
    // With no modifier on the mapping, any held modifier bit rejects the press, so Shift+K fails
    // when the binding is plain K. Otherwise the mapping's own modifier check decides, so the
    // default Control+K passes while Control is held.
    boolean modifiersAccepted = modifier == KeyModifier.NONE ? modifiers == 0 : modifier.isActive(null);
    return modifiersAccepted && beginKeyHelp();
  }

  /**
   * Mouse variant of handleAssistKeyPress. The button number is compared to the mapping's value
   * directly, and only when the mapping is a mouse binding.
   */
  public static boolean handleAssistMouseButton(int button, int action, int modifiers) {
    if (action != GLFW.GLFW_PRESS
        || helpSession != null
        || HELP_KEY.isUnbound()
        || HELP_KEY.getKey().getType() != InputConstants.Type.MOUSE
        || HELP_KEY.getKey().getValue() != button) {
      return false;
    }
    Minecraft minecraft = Minecraft.getInstance();
    if (isTextInputActive(minecraft) || snapshot == null) {
      return false;
    }
    KeyModifier modifier = HELP_KEY.getKeyModifier();
    boolean modifiersAccepted = modifier == KeyModifier.NONE ? modifiers == 0 : modifier.isActive(null);
    return modifiersAccepted && beginKeyHelp();
  }

  /**
   * Records the current screen and its detected context before swapping in the capture screen. The
   * later analysis then evaluates the key where help was asked. The capture window lasts 10
   * seconds.
   */
  public static boolean beginKeyHelp() {
    Minecraft minecraft = Minecraft.getInstance();
    if (helpSession != null || snapshot == null || isTextInputActive(minecraft)) {
      return false;
    }
    Screen parent = minecraft.screen;
    InputContext context = ClientContextDetector.detect(parent);
    helpSession = new HelpSession(parent, context, System.currentTimeMillis() + HELP_CAPTURE_WINDOW_MILLIS);
    minecraft.setScreen(new KeyHelpCaptureScreen(parent, context));
    return true;
  }

  /**
   * A missing session also counts as expired, so callers need no separate null check.
   */
  public static boolean helpCaptureExpired() {
    return helpSession == null || System.currentTimeMillis() >= helpSession.expiresAt();
  }

  /**
   * The session is cleared before navigating, and the parent is restored only if the capture
   * screen is still showing, so a screen opened in the meantime is not replaced.
   */
  public static void cancelKeyHelp() {
    HelpSession session = helpSession;
    helpSession = null;
    if (session != null && Minecraft.getInstance().screen instanceof KeyHelpCaptureScreen) {
      returnToParent(session.parent());
    }
  }

  /**
   * Unbound keys and bare modifiers are ignored and the session stays open, so the player can hold
   * a modifier first. On a real key the session ends, the use is counted and persisted, and the
   * result screen opens over the original parent.
   */
  public static void submitHelpKey(String key) {
    HelpSession session = helpSession;
    if (session == null || InputKeyPolicy.isUnbound(key) || InputKeyPolicy.isBareModifier(key)) {
      return;
    }
    helpSession = null;
    Minecraft minecraft = Minecraft.getInstance();
    KeyHelpAnalysis analysis = analyzeHelpKey(key, session);
    recordSuccessfulHelpUse();
    minecraft.setScreen(new KeyHelpScreen(session.parent(), analysis));
  }

  /**
   * Evaluates the key as if the parent screen were current. With two or more candidates, the
   * conflict is looked up in this order: an observed runtime conflict with the same identity, then
   * a recent input within 8 seconds, then a synthesized OBSERVED/HIGH conflict with no executed or
   * lost entries and NONE evidence.
   */
  private static KeyHelpAnalysis analyzeHelpKey(String key, HelpSession session) {
    Minecraft minecraft = Minecraft.getInstance();
    DispatchDecision decision = withAnalysisScreen(session.parent(),
        () -> evaluate(key, session.context(), minecraft));
    List<KeybindEntry> candidates = decision.eligibleCandidates();
    RuntimeConflict conflict = null;
    KeybindEntry blocked = null;
    if (candidates.size() >= 2) {
      String identity = ConflictGroup.identity(key, session.context(), candidates);
      conflict = OBSERVED_RUNTIME_CONFLICTS.get(identity);
      if (conflict == null) {
        RecentInput recent = findRecentInput(identity);
        conflict = recent == null ? null : recent.asConflict();
      }
      if (conflict == null) {
        conflict = new RuntimeConflict(identity, key, session.context(), candidates, List.of(), List.of(), false,
            RuntimeConfidence.OBSERVED, ConflictSeverity.HIGH, RuntimeEvidence.NONE, 0,
            System.currentTimeMillis());
      }
      // A blocked action is named only under proven loss, and it is the first lost entry. A
      // synthesized conflict therefore never names one.
      if (conflict.provenLoss() && !conflict.lost().isEmpty()) {
        blocked = conflict.lost().get(0);
      }
    }
    return new KeyHelpAnalysis(key, session.context(), decision.registeredCandidates(), candidates,
        conflict, blocked);
  }

  // Temporarily makes the given screen current so context checks see the screen the input came from.
  private static <T> T withAnalysisScreen(Screen parent, Supplier<T> action) {
    Minecraft minecraft = Minecraft.getInstance();
    Screen original = minecraft.screen;
    if (original != parent) {
      minecraft.screen = parent;
    }
    try {
      return action.get();
    } finally {
      // Restored in finally, so an exception from the action cannot leave the analysis screen
      // installed.
      minecraft.screen = original;
    }
  }

  /**
   * Searches newest first. Entries older than 8 seconds are skipped even if still queued, because
   * the deque is pruned only on insert. Seen at 1000 ms and now 9001 ms gives 8001 > 8000, so it
   * is skipped.
   */
  private static RecentInput findRecentInput(String identity) {
    long now = System.currentTimeMillis();
    Iterator<RecentInput> iterator = recentInputs.descendingIterator();
    while (iterator.hasNext()) {
      RecentInput input = iterator.next();
      if (now - input.seenAt <= RECENT_INPUT_WINDOW_MILLIS && input.identity.equals(identity)) {
        return input;
      }
    }
    return null;
  }

  /**
   * Returns true whenever text input is active, before any other check. While a screen is open it
   * only reports the dispatcher's suppression decision and queues nothing, because screen presses
   * are tracked by the ScreenEvent handlers.
   */
  public static boolean handleKeyPress(int keyCode, int scanCode, int action, int modifiers) {
    Minecraft minecraft = Minecraft.getInstance();
    if (isTextInputActive(minecraft)) {
      return true;
    }
    if (snapshot == null) {
      return false;
    }

    String key = InputConstants.getKey(keyCode, scanCode).getName();
    InputContext context = ClientContextDetector.detect(minecraft);
    DispatchDecision decision = evaluate(key, context, minecraft);
    boolean modifierUsed = modifiers != 0;
    boolean bareModifier = InputKeyPolicy.isBareModifier(key);

    if (minecraft.screen != null) {
      return decision.suppressGlobalInput();
    }

    // Queues only initial bare-key presses shared by two or more eligible actions. sourceScreen is
    // always null here, because this branch runs only with no screen open.
    if (action == GLFW.GLFW_PRESS && !modifierUsed && !bareModifier && decision.eligibleCandidates().size() >= 2) {
      pendingPresses.addLast(new PendingPress(decision, clientTick, false, minecraft.screen));
      trimPendingPresses();
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(
            "Key pressed: {} context={} candidates={} eligible={}",
            key,
            context,
            decision.registeredCandidates().stream().map(KeybindEntry::translationKey).toList(),
            decision.eligibleCandidates().stream().map(KeybindEntry::translationKey).toList());
      }
    }

    return decision.suppressGlobalInput();
  }

  /**
   * Adds the consumed mapping to the newest world press whose eligible candidates include it, and
   * to that press only. A reference matching no pending press is dropped.
   */
  public static void onKeybindConsumed(String nativeReference) {
    Iterator<PendingPress> iterator = pendingPresses.descendingIterator();
    while (iterator.hasNext()) {
      PendingPress pending = iterator.next();
      if (!pending.screenInput
          && pending.decision.eligibleCandidates().stream().anyMatch(entry -> entry.nativeReference().equals(nativeReference))) {
        pending.executedReferences.add(nativeReference);
        break;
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
   * Asks the dispatcher for alternative keys in the conflict's context, using the same
   * active-entry test as evaluate. Returns an empty list before the first snapshot.
   */
  public static List<String> quickFixSuggestions(RuntimeConflict conflict, KeybindEntry entry) {
    if (snapshot == null) {
      return List.of();
    }
    Minecraft minecraft = Minecraft.getInstance();
    return dispatcher.suggestions(
        conflict.context(),
        snapshot.entries(),
        entry,
        candidate -> minecraft.options != null && INSPECTOR.isActive(candidate, minecraft.options, minecraft));
  }

  /**
   * Runs with the help session's parent as the current screen, so active checks see the screen
   * where the key was pressed.
   */
  public static List<String> helpQuickFixSuggestions(RuntimeConflict conflict, KeybindEntry entry, Screen parent) {
    return withAnalysisScreen(parent, () -> quickFixSuggestions(conflict, entry));
  }

  /**
   * Rebinds only if every eligible action on newKey in the conflict's context is the same action
   * as entry. An empty candidate list passes, because allMatch on an empty stream is true. On
   * success the snapshot is refreshed and both the observed conflict and any pending toast are
   * cleared.
   */
  public static boolean applyQuickFix(RuntimeConflict conflict, KeybindEntry entry, String newKey) {
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.options == null || snapshot == null) {
      return false;
    }
    DispatchDecision decision = evaluate(newKey, conflict.context(), minecraft);
    boolean safe = decision.eligibleCandidates().stream().allMatch(candidate -> sameAction(candidate, entry));
    if (!safe) {
      return false;
    }
    boolean applied = NeoForgeKeybindApplier.applyExplicit(minecraft.options, entry, newKey);
    if (applied) {
      refreshSnapshot();
      OBSERVED_RUNTIME_CONFLICTS.remove(conflict.identity());
      pendingRuntimeConflict = null;
    }
    return applied;
  }

  public static boolean applyHelpQuickFix(
      RuntimeConflict conflict,
      KeybindEntry entry,
      String newKey,
      Screen parent) {
    return withAnalysisScreen(parent, () -> applyQuickFix(conflict, entry, newKey));
  }

  /**
   * Uses the same evaluation as applyQuickFix and returns exactly the entries that would make it
   * refuse newKey.
   */
  public static List<KeybindEntry> conflictingActions(RuntimeConflict conflict, KeybindEntry entry, String newKey) {
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.options == null || snapshot == null) {
      return List.of();
    }
    return evaluate(newKey, conflict.context(), minecraft).eligibleCandidates().stream()
        .filter(candidate -> !sameAction(candidate, entry))
        .toList();
  }

  public static List<KeybindEntry> helpConflictingActions(
      RuntimeConflict conflict,
      KeybindEntry entry,
      String newKey,
      Screen parent) {
    return withAnalysisScreen(parent, () -> conflictingActions(conflict, entry, newKey));
  }

  /**
   * Rebinds without the conflict check and without needing a snapshot. Unlike applyQuickFix, it
   * leaves the observed conflict entry in place.
   */
  public static boolean applyQuickFixAnyway(KeybindEntry entry, String newKey) {
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.options == null) {
      return false;
    }
    boolean applied = NeoForgeKeybindApplier.applyExplicit(minecraft.options, entry, newKey);
    if (applied) {
      refreshSnapshot();
      pendingRuntimeConflict = null;
    }
    return applied;
  }

  /**
   * No parent-screen wrapping is needed, because nothing is evaluated against the screen.
   */
  public static boolean applyHelpQuickFixAnyway(KeybindEntry entry, String newKey) {
    return applyQuickFixAnyway(entry, newKey);
  }

  /**
   * Ignoring is persistent: the tracker's whole ignored set is written to the store.
   */
  public static void ignoreRuntimeConflict(RuntimeConflict conflict) {
    RUNTIME_CONFLICTS.ignore(conflict.identity());
    pendingRuntimeConflict = null;
    persistIgnoredConflicts();
  }

  /**
   * Only hides the pending toast; the conflict stays observed and is not ignored.
   */
  public static void dismissRuntimeConflict() {
    pendingRuntimeConflict = null;
  }

  public static int ignoredConflictCount() {
    return RUNTIME_CONFLICTS.ignoredCount();
  }

  /**
   * Clears every ignored identity and persists the now empty set.
   */
  public static void restoreIgnoredConflicts() {
    RUNTIME_CONFLICTS.clearIgnored();
    pendingRuntimeConflict = null;
    persistIgnoredConflicts();
  }

  public static void openMainScreen(Screen parent) {
    Minecraft.getInstance().setScreen(new CalroBexMainScreen(parent));
  }

  /**
   * A KeyBindsScreen is resized at its current size so its widgets are rebuilt after returning to
   * it.
   */
  public static void returnToParent(Screen parent) {
    Minecraft minecraft = Minecraft.getInstance();
    minecraft.setScreen(parent);
    if (parent instanceof KeyBindsScreen) {
      parent.resize(minecraft, parent.width, parent.height);
    }
  }

  public static void openImportBrowser(Screen parent) {
    Minecraft.getInstance().setScreen(new ImportBrowserScreen(parent));
  }

  /**
   * Excludes the current environment's profile. Before memory is initialised currentId is null,
   * and since no profile id equals null, every saved profile is returned.
   */
  public static List<ProfileSnapshot> savedProfiles() {
    String currentId = currentProfile == null ? null : currentProfile.profileId();
    return savedProfiles.stream()
        .filter(profile -> !profile.profileId().equals(currentId))
        .toList();
  }

  /**
   * Throws IOException when no snapshot exists yet. Planning failures are logged and rethrown
   * unchanged for the caller to handle.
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
          plan.hardConflictsAfter());
      return plan;
    } catch (IOException | RuntimeException exception) {
      LOGGER.debug("[CONTROL Keybind] Could not create import plan from {}", source.displayName(), exception);
      throw exception;
    }
  }

  /**
   * Each early return yields (0, 0, false). The store is created lazily because this can run while
   * profileStore is still null. The profile is saved only if bindings changed and options were
   * written.
   */
  public static ImportApplyResult applySelectedImport(MigrationPlan plan, ImportSource source) {
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.options == null) {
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
    LOGGER.debug(
        "[CONTROL Keybind] Import source: {}; exact matches: {}; pending: {}",
        source.displayName(),
        plan.exactMatches(),
        plan.safeImports().size());
    LOGGER.debug("[CONTROL Keybind] Existing key conflicts do not block a player-confirmed import.");
    for (BindingImport binding : plan.safeImports()) {
      LOGGER.debug(
          "[CONTROL Keybind] Applying {}:{}: {} -> {}",
          binding.modId(),
          binding.translationKey(),
          binding.oldKey(),
          binding.newKey());
    }
    ImportApplyResult result = NeoForgeKeybindApplier.apply(minecraft.options, plan.safeImports());
    LOGGER.debug(
        "[CONTROL Keybind] Applied bindings: {}/{}; failed: {}; options saved: {}",
        result.applied(),
        result.attempted(),
        result.failed(),
        result.optionsSaved());
    if (result.applied() > 0) {
      refreshSnapshot();
      if (result.optionsSaved()) {
        saveCurrentProfile();
      }
    }
    // The destination is marked complete only for a complete result and a known destination,
    // without adding duplicates. If saving fails it stays unmarked, so the import prompt can ask
    // again.
    if (result.complete() && currentDestinationId != null) {
      var document = profileStore.load();
      java.util.ArrayList<String> completed = new java.util.ArrayList<>(document.completedImportDestinations());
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
   * Updates the in-memory flag first, then persists it with the stored completed-destination list
   * unchanged.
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
   * Starts from the snapshot's static groups keyed by identity. Each observed runtime conflict
   * replaces any group with the same key and action set, even if its identity differs. Ignored
   * identities are then marked IGNORED with their severity kept. The result is sorted by severity
   * ordinal (lowest first), then key, then identity.
   */
  public static List<ConflictGroup> manualConflictGroups() {
    if (snapshot == null) {
      return List.of();
    }
    Map<String, ConflictGroup> groups = new HashMap<>();
    for (ConflictGroup group : snapshot.groups()) {
      groups.put(group.identity(), group);
    }
    for (RuntimeConflict conflict : OBSERVED_RUNTIME_CONFLICTS.values()) {
      groups.entrySet().removeIf(entry -> sameActionSet(entry.getValue(), conflict));
      groups.put(conflict.identity(), ConflictGroup.runtime(conflict));
    }
    java.util.Set<String> ignored = java.util.Set.copyOf(RUNTIME_CONFLICTS.ignoredIdentities());
    return groups.values().stream()
        .map(group -> ignored.contains(group.identity())
            ? group.withStatus(ConflictStatus.IGNORED, group.severity())
            : group)
        .sorted(java.util.Comparator.comparing((ConflictGroup group) -> group.severity().ordinal())
            .thenComparing(ConflictGroup::key)
            .thenComparing(ConflictGroup::identity))
        .toList();
  }

  /**
   * Prefers an observed runtime conflict with the same key and action set. HashMap iteration
   * decides which one wins if several match. Otherwise the group converts itself.
   */
  public static RuntimeConflict conflictFor(ConflictGroup group) {
    return OBSERVED_RUNTIME_CONFLICTS.values().stream()
        .filter(conflict -> sameActionSet(group, conflict))
        .findFirst()
        .orElseGet(group::asManualRuntimeConflict);
  }

  /**
   * Re-plans against freshly read bindings, so changes made since startup are respected. Full
   * success clears the plan and marks the opportunity handled. A partial success with saved
   * options clears only the plan and saves without marking. The plan is cleared first because
   * saveCurrentProfile refuses to write while a plan with safe imports is pending.
   */
  public static int applyPendingSafeMigration() {
    if (pendingMigrationPlan == null || pendingMigrationPlan.safeImports().isEmpty()) {
      return 0;
    }
    String handledOpportunity = pendingMigrationOpportunityId;
    Minecraft minecraft = Minecraft.getInstance();
    refreshSnapshot();
    MigrationPlan refreshedPlan = MIGRATION_PLANNER.plan(pendingMigrationPlan.match(), snapshot.entries());
    ImportApplyResult result = NeoForgeKeybindApplier.apply(minecraft.options, refreshedPlan.safeImports());
    if (result.applied() > 0) {
      refreshSnapshot();
    }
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
   * Marks the opportunity handled without applying anything, so it is not offered again for the
   * same pair of profiles.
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
   * Does nothing while options are missing. The dispatcher is rebuilt from the same entries, so
   * dispatch decisions always match the current snapshot.
   */
  private static void refreshSnapshot() {
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.options == null) {
      return;
    }
    snapshot = INSPECTOR.inspect(minecraft.options);
    dispatcher = new ContextualDispatcher(snapshot.entries());
    ConflictMetrics metrics = snapshot.metrics();
    LOGGER.debug(
        "Conflict analysis: entries={} assigned={} sharedKeys={} pairs={} groups={} critical={} high={} low={} safe={} textSafety={} deduplicated={}",
        metrics.totalEntries(),
        metrics.assignedEntries(),
        metrics.keysWithMultipleBindings(),
        metrics.pairCount(),
        metrics.groupCount(),
        metrics.criticalCount(),
        metrics.highCount(),
        metrics.lowCount(),
        metrics.safeCount(),
        metrics.textSafetyCount(),
        metrics.deduplicatedPairs());
  }

  /**
   * Loads the global store once: onboarding counters, ignored conflicts, saved profiles and import
   * preferences. It then builds the current profile and checks for a migration offer. Requires
   * both options and a snapshot.
   */
  private static void initializeMemory() {
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.options == null || snapshot == null) {
      return;
    }
    profileStore = new GlobalProfileStore(GlobalStorageProvider.profileFile());
    GlobalStoreDocument store = profileStore.load();
    LOGGER.debug("[CONTROL Keybind] Global profile store: {}", profileStore.file());
    LOGGER.debug("[CONTROL Keybind] Profiles found: {}", store.profiles().size());
    helpTipShown = store.helpTipShown();
    helpTipsEnabled = store.helpTipsEnabled();
    int previousSessions = store.onboardingSessions();
    // A store with zero sessions but the tip already shown starts at 3. Otherwise the count rises
    // by one, capped first at MAX_VALUE - 1 so it cannot overflow: 4 becomes 5, and 0 with no tip
    // becomes 1.
    onboardingSessions = previousSessions == 0 && helpTipShown
        ? 3
        : Math.min(Integer.MAX_VALUE - 1, previousSessions) + 1;
    successfulHelpUses = store.successfulHelpUses();
    RUNTIME_CONFLICTS.restoreIgnored(store.ignoredConflicts());
    currentProfile = NeoForgeProfileFactory.create(minecraft, snapshot.entries());
    LOGGER.debug(
        "[CONTROL Keybind] Current environment: minecraft={} loader={} mods={} bindings={}",
        currentProfile.minecraftVersion(),
        currentProfile.loader(),
        currentProfile.mods().size(),
        currentProfile.bindings().size());
    savedProfiles = store.profiles();
    ProfileMatch match = PROFILE_MATCHER.bestMatch(currentProfile, savedProfiles);
    String opportunityId = match == null ? null : MigrationOpportunity.id(match.profile(), currentProfile);
    // A plan is kept only when a matching saved profile exists, its opportunity was not handled
    // before, and the plan has safe imports.
    if (opportunityId != null && !store.handledMigrationOpportunities().contains(opportunityId)) {
      MigrationPlan plan = MIGRATION_PLANNER.plan(match, snapshot.entries());
      if (!plan.safeImports().isEmpty()) {
        pendingMigrationPlan = plan;
        pendingMigrationOpportunityId = opportunityId;
      }
    }
    neverAskForImports = store.neverAskForImports();
    // The destination depends on the game directory and whether the OS name contains "win". A
    // missing os.name property counts as non-Windows.
    currentDestinationId = ImportOnboardingPolicy.destinationIdentity(
        minecraft.gameDirectory.toPath(), System.getProperty("os.name", "").toLowerCase().contains("win"));
    if (HelpTipPolicy.shouldShowAtStartup(helpTipsEnabled, onboardingSessions, successfulHelpUses)) {
      helpTipShown = true;
      showHelpTip(HELP_TIP_TOAST_ID);
    }
    // Onboarding state is persisted separately, because saveCurrentProfile skips writing while a
    // migration plan with safe imports is pending.
    persistOnboardingState();
    saveCurrentProfile();
  }

  private static void saveCurrentProfile() {
    saveCurrentProfile(null);
  }

  /**
   * With no opportunity to mark and a migration with safe imports pending, nothing is written. The
   * store is rewritten only after the plan is resolved, either by passing its opportunity id or by
   * clearing the plan first.
   */
  private static void saveCurrentProfile(String opportunityToMark) {
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.options == null || snapshot == null) {
      return;
    }
    if (opportunityToMark == null && pendingMigrationPlan != null && !pendingMigrationPlan.safeImports().isEmpty()) {
      return;
    }
    if (profileStore == null) {
      profileStore = new GlobalProfileStore(GlobalStorageProvider.profileFile());
    }
    ProfileSnapshot newProfile = NeoForgeProfileFactory.create(minecraft, snapshot.entries());
    GlobalStoreDocument store = profileStore.load();
    List<ProfileSnapshot> profiles = new java.util.ArrayList<>(store.profiles());
    ProfileSnapshot existing = profiles.stream()
        .filter(profile -> profile.profileId().equals(newProfile.profileId()))
        .findFirst()
        .orElse(null);
    // When content is unchanged and nothing needs marking, no file write happens; only
    // lastSavedProfile is updated.
    boolean profileChanged = existing == null || !sameProfileContent(existing, newProfile);
    currentProfile = profileChanged ? newProfile : existing;
    if (profileChanged) {
      profiles.removeIf(profile -> profile.profileId().equals(currentProfile.profileId()));
      profiles.add(currentProfile);
    } else if (opportunityToMark == null) {
      lastSavedProfile = currentProfile;
      return;
    }
    List<String> handledMigrationOpportunities = opportunityToMark == null
        ? store.handledMigrationOpportunities()
        : MigrationOpportunity.markHandled(store.handledMigrationOpportunities(), opportunityToMark);
    try {
      // Writes schema version 1. helpTipShown is ORed with the stored value, so a stored true
      // never reverts. Import preferences and ignored conflicts are carried over from the store.
      profileStore.save(new GlobalStoreDocument(
          1,
          profiles,
          store.ignoredConflicts(),
          store.helpTipShown() || helpTipShown,
          helpTipsEnabled,
          onboardingSessions,
          successfulHelpUses,
          handledMigrationOpportunities,
          store.neverAskForImports(),
          store.completedImportDestinations()));
      // In-memory copies change only after the save succeeds.
      savedProfiles = List.copyOf(profiles);
      lastSavedProfile = newProfile;
    } catch (IOException exception) {
      LOGGER.warn("Could not save global control profile to {}", profileStore.file(), exception);
    }
  }

  /**
   * Finalizes presses at least two ticks old, giving onKeybindConsumed and the screen Post handler
   * time to report. A press recorded while clientTick was 10 is finalized on the tick that raises
   * it to 12. The queue is in tick order, so the loop stops at the first press that is too young.
   */
  private static void finalizePendingPresses() {
    while (!pendingPresses.isEmpty() && clientTick - pendingPresses.peekFirst().createdTick >= 2L) {
      PendingPress pending = pendingPresses.removeFirst();
      Minecraft minecraft = Minecraft.getInstance();
      boolean confirmedByAdapter = !pending.screenInput
          && pending.decision.eligibleCandidates().stream()
              .anyMatch(entry -> withAnalysisScreen(pending.sourceScreen,
                  () -> INSPECTOR.isStronglyEligible(entry, minecraft)));
      // Evidence is chosen in this order: SCREEN_HANDLED for screen presses, then NONE when
      // nothing consumed the key, then NATIVE_ADAPTER_CONFIRMED when any candidate is strongly
      // eligible under its source screen, and otherwise NATIVE_CONSUMPTION.
      RuntimeEvidence evidence = pending.screenInput
          ? RuntimeEvidence.SCREEN_HANDLED
          : pending.executedReferences.isEmpty()
              ? RuntimeEvidence.NONE
              : confirmedByAdapter
                  ? RuntimeEvidence.NATIVE_ADAPTER_CONFIRMED
                  : RuntimeEvidence.NATIVE_CONSUMPTION;
      recordRecentInput(pending, evidence);
      RUNTIME_CONFLICTS.observe(
              pending.decision.key(),
              pending.decision.context(),
              pending.decision.eligibleCandidates(),
              Set.copyOf(pending.executedReferences),
              evidence,
              System.currentTimeMillis())
          .ifPresent(CalroBexClient::queueRuntimeConflict);
    }
  }

  /**
   * Every reported conflict is stored, but a toast is queued only when none is pending and the 8
   * second cooldown has passed. A CRITICAL conflict appears after 650 ms, others after 900 ms.
   */
  private static void queueRuntimeConflict(RuntimeConflict conflict) {
    OBSERVED_RUNTIME_CONFLICTS.put(conflict.identity(), conflict);
    long now = System.currentTimeMillis();
    if (pendingRuntimeConflict != null || now < runtimeNotificationSilenceUntil) {
      return;
    }
    RUNTIME_CONFLICTS.markNotified(conflict.identity());
    pendingRuntimeConflict = conflict;
    long delay = conflict.severity() == ConflictSeverity.CRITICAL ? 650L : 900L;
    pendingRuntimeConflictAt = now + delay;
    runtimeNotificationSilenceUntil = now + RUNTIME_NOTIFICATION_COOLDOWN_MILLIS;
    LOGGER.debug(
        "Runtime conflict confirmed: key={} context={} candidates={} executed={} lost={} provenLoss={} evidence={} occurrences={}",
        conflict.key(),
        conflict.context(),
        conflict.candidates().stream().map(KeybindEntry::translationKey).toList(),
        conflict.executed().stream().map(KeybindEntry::translationKey).toList(),
        conflict.lost().stream().map(KeybindEntry::translationKey).toList(),
        conflict.provenLoss(),
        conflict.evidence(),
        conflict.occurrenceCount());
  }

  /**
   * Runs at most every 200 ticks. Observed conflicts not seen for 30 minutes are dropped unless
   * ignored, so ignored ones stay listed in manualConflictGroups.
   */
  private static void pruneRuntimeState() {
    if (clientTick - lastRuntimePruneTick < RUNTIME_PRUNE_INTERVAL_TICKS) {
      return;
    }
    lastRuntimePruneTick = clientTick;
    long now = System.currentTimeMillis();
    RUNTIME_CONFLICTS.prune(now, RUNTIME_STATE_TTL_MILLIS);
    long cutoff = now - RUNTIME_STATE_TTL_MILLIS;
    OBSERVED_RUNTIME_CONFLICTS.entrySet().removeIf(entry -> entry.getValue().lastSeenEpochMillis() < cutoff
        && !RUNTIME_CONFLICTS.isIgnored(entry.getKey()));
  }

  private static void showPendingRuntimeConflict() {
    // While a help screen is open the toast stays pending rather than being dropped.
    if (pendingRuntimeConflict == null || System.currentTimeMillis() < pendingRuntimeConflictAt) {
      return;
    }
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.screen instanceof KeyHelpCaptureScreen || minecraft.screen instanceof KeyHelpScreen) {
      return;
    }
    RuntimeConflict conflict = pendingRuntimeConflict;
    pendingRuntimeConflict = null;
    // The blocked message needs proven loss plus at least one lost and one executed action.
    // Otherwise the competition message shows the candidate count and the key.
    Component message = conflict.provenLoss() && !conflict.lost().isEmpty() && !conflict.executed().isEmpty()
        ? Component.translatable(
            "calrobex.toast.blocked",
            KeybindText.action(conflict.lost().get(0)),
            KeybindText.action(conflict.executed().get(0)),
            HELP_KEY.getTranslatedKeyMessage())
        : Component.translatable(
            "calrobex.toast.competition",
            conflict.candidates().size(),
            KeybindText.displayKey(conflict.key()),
            HELP_KEY.getTranslatedKeyMessage());
    SystemToast.addOrUpdate(
        NeoForgeToastAccess.getToastManager(minecraft),
        RUNTIME_TOAST_ID,
        Component.translatable("calrobex.product.name"),
        message);
  }

  /**
   * Shown at most once per session, and only on the title screen, which becomes the prompt's
   * parent.
   */
  private static void maybeShowMigrationPrompt() {
    Minecraft minecraft = Minecraft.getInstance();
    if (migrationPromptShown || pendingMigrationPlan == null || !(minecraft.screen instanceof TitleScreen)) {
      return;
    }
    migrationPromptShown = true;
    minecraft.setScreen(new MigrationPromptScreen(minecraft.screen, pendingMigrationPlan));
  }

  /**
   * Evaluated at most once per session: the flag is set whether or not the prompt opens. It waits
   * for a known destination and a loaded store.
   */
  private static void maybeShowImportPrompt() {
    Minecraft minecraft = Minecraft.getInstance();
    if (importPromptShownThisSession
        || !(minecraft.screen instanceof TitleScreen)
        || currentDestinationId == null
        || profileStore == null) {
      return;
    }
    var document = profileStore.load();
    if (!ImportOnboardingPolicy.shouldAsk(
        neverAskForImports, currentDestinationId, document.completedImportDestinations())) {
      importPromptShownThisSession = true;
      return;
    }
    importPromptShownThisSession = true;
    minecraft.setScreen(new ImportPromptScreen(minecraft.screen));
  }

  /**
   * Returns false when saving fails, so callers can leave the destination retryable.
   */
  private static boolean persistImportPreferences(boolean neverAsk, List<String> completed) {
    if (profileStore == null) {
      profileStore = new GlobalProfileStore(GlobalStorageProvider.profileFile());
    }
    GlobalStoreDocument store = profileStore.load();
    try {
      profileStore.save(store.withImportPreferences(neverAsk, completed));
      return true;
    } catch (IOException exception) {
      LOGGER.warn("Could not save control import preferences to {}", profileStore.file(), exception);
      return false;
    }
  }

  public static boolean helpTipsEnabled() {
    return helpTipsEnabled;
  }

  public static Component helpKeyMessage() {
    return HELP_KEY.getTranslatedKeyMessage();
  }

  /**
   * Disabling tips also cancels any scheduled world tip.
   */
  public static void setHelpTipsEnabled(boolean enabled) {
    helpTipsEnabled = enabled;
    if (!enabled) {
      pendingWorldTipAt = -1L;
    }
    persistOnboardingState();
  }

  /**
   * Persisted on every successful help lookup, so HelpTipPolicy sees the updated count next
   * session.
   */
  private static void recordSuccessfulHelpUse() {
    successfulHelpUses = Math.min(Integer.MAX_VALUE, successfulHelpUses + 1);
    persistOnboardingState();
  }

  /**
   * Leaving the world cancels a scheduled tip. Only the first world entry of the session schedules
   * one, 100 ticks (about 5 seconds) later.
   */
  private static void observeWorldEntry() {
    Minecraft minecraft = Minecraft.getInstance();
    boolean connectedToWorld = minecraft.level != null && minecraft.player != null;
    if (!connectedToWorld) {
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
   * Rechecks the policy, the enabled flag and the world connection when the tip is due, and shows
   * at most one world tip per session.
   */
  private static void showPendingWorldTip() {
    if (pendingWorldTipAt < 0L || clientTick < pendingWorldTipAt) {
      return;
    }
    pendingWorldTipAt = -1L;
    if (worldTipShownThisSession || !helpTipsEnabled
        || !HelpTipPolicy.shouldShowAtWorldEntry(helpTipsEnabled, onboardingSessions, successfulHelpUses)) {
      return;
    }
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.level == null || minecraft.player == null) {
      return;
    }
    worldTipShownThisSession = true;
    showHelpTip(HELP_WORLD_TIP_TOAST_ID);
  }

  /**
   * Uses the startup tip's id, so it updates that toast instead of stacking a second one.
   */
  public static void showFirstRunTip() {
    showHelpTip(HELP_TIP_TOAST_ID);
  }

  private static void showHelpTip(SystemToast.SystemToastId toastId) {
    Minecraft minecraft = Minecraft.getInstance();
    SystemToast.addOrUpdate(
        NeoForgeToastAccess.getToastManager(minecraft),
        toastId,
        Component.translatable("calrobex.product.name"),
        Component.translatable("calrobex.help.first_run", HELP_KEY.getTranslatedKeyMessage()));
  }

  /**
   * Zero or negative counts show nothing.
   */
  public static void showControlsImported(int applied) {
    if (applied <= 0) {
      return;
    }
    Minecraft minecraft = Minecraft.getInstance();
    SystemToast.addOrUpdate(
        NeoForgeToastAccess.getToastManager(minecraft),
        IMPORT_TOAST_ID,
        Component.translatable("calrobex.product.name"),
        Component.translatable("calrobex.toast.controls_imported"));
  }

  /**
   * Writes the onboarding counters and flags, keeping everything else from the freshly loaded
   * store.
   */
  private static void persistOnboardingState() {
    if (profileStore == null) {
      profileStore = new GlobalProfileStore(GlobalStorageProvider.profileFile());
    }
    GlobalStoreDocument store = profileStore.load();
    try {
      profileStore.save(new GlobalStoreDocument(
          1,
          store.profiles(),
          store.ignoredConflicts(),
          store.helpTipShown() || helpTipShown,
          helpTipsEnabled,
          onboardingSessions,
          successfulHelpUses,
          store.handledMigrationOpportunities(),
          store.neverAskForImports(),
          store.completedImportDestinations()));
    } catch (IOException exception) {
      LOGGER.warn("Could not save Ctrl+K onboarding state to {}", profileStore.file(), exception);
    }
  }

  /**
   * Two entries are the same action when mod id and translation key match, regardless of the key
   * bound.
   */
  private static boolean sameAction(KeybindEntry first, KeybindEntry second) {
    return first.modId().equals(second.modId()) && first.translationKey().equals(second.translationKey());
  }

  /**
   * Only these seven fields decide whether a stored profile must be rewritten.
   */
  private static boolean sameProfileContent(ProfileSnapshot first, ProfileSnapshot second) {
    return java.util.Objects.equals(first.profileId(), second.profileId())
        && java.util.Objects.equals(first.minecraftVersion(), second.minecraftVersion())
        && java.util.Objects.equals(first.loader(), second.loader())
        && java.util.Objects.equals(first.loaderVersion(), second.loaderVersion())
        && java.util.Objects.equals(first.packFingerprint(), second.packFingerprint())
        && java.util.Objects.equals(first.mods(), second.mods())
        && java.util.Objects.equals(first.bindings(), second.bindings());
  }

  /**
   * Candidates count as active only while options exist and the inspector reports them active.
   */
  private static DispatchDecision evaluate(String key, InputContext context, Minecraft minecraft) {
    return dispatcher.evaluate(
        key,
        context,
        entry -> minecraft.options != null && INSPECTOR.isActive(entry, minecraft.options, minecraft));
  }

  /**
   * True when the key matches, the sizes match, and each group action has a same-action candidate.
   */
  private static boolean sameActionSet(ConflictGroup group, RuntimeConflict conflict) {
    return group.key().equals(conflict.key())
        && group.actions().size() == conflict.candidates().size()
        && group.actions().stream().allMatch(entry -> conflict.candidates().stream().anyMatch(candidate ->
            sameAction(entry, candidate)));
  }

  /**
   * Keeps the newest 16 presses; older ones are discarded without being finalized.
   */
  private static void trimPendingPresses() {
    while (pendingPresses.size() > 16) {
      pendingPresses.removeFirst();
    }
  }

  /**
   * Drops inputs older than 8 seconds before adding a new one, then keeps at most the newest 24.
   */
  private static void recordRecentInput(PendingPress pending, RuntimeEvidence evidence) {
    if (pending.decision.eligibleCandidates().size() < 2) {
      return;
    }
    long now = System.currentTimeMillis();
    recentInputs.removeIf(input -> now - input.seenAt > RECENT_INPUT_WINDOW_MILLIS);
    recentInputs.addLast(new RecentInput(
        ConflictGroup.identity(pending.decision.key(), pending.decision.context(),
            pending.decision.eligibleCandidates()),
        pending.decision.key(),
        pending.decision.context(),
        pending.decision.eligibleCandidates(),
        Set.copyOf(pending.executedReferences),
        evidence,
        now));
    while (recentInputs.size() > RECENT_INPUT_LIMIT) {
      recentInputs.removeFirst();
    }
  }

  /**
   * Writes the tracker's current ignored identities, keeping every other stored field.
   */
  private static void persistIgnoredConflicts() {
    if (profileStore == null) {
      profileStore = new GlobalProfileStore(GlobalStorageProvider.profileFile());
    }
    GlobalStoreDocument store = profileStore.load();
    try {
      profileStore.save(new GlobalStoreDocument(
          1,
          store.profiles(),
          RUNTIME_CONFLICTS.ignoredIdentities(),
          store.helpTipShown() || helpTipShown,
          helpTipsEnabled,
          onboardingSessions,
          successfulHelpUses,
          store.handledMigrationOpportunities(),
          store.neverAskForImports(),
          store.completedImportDestinations()));
    } catch (IOException exception) {
      LOGGER.warn("Could not save ignored runtime conflicts to {}", profileStore.file(), exception);
    }
  }

  /**
   * A press waiting to be finalized. executedReferences starts empty and is filled by
   * onKeybindConsumed between recording and finalization.
   */
  private static final class PendingPress {
    private final DispatchDecision decision;
    private final long createdTick;
    private final boolean screenInput;
    private final Screen sourceScreen;
    private final HashSet<String> executedReferences = new HashSet<>();

    private PendingPress(DispatchDecision decision, long createdTick, boolean screenInput, Screen sourceScreen) {
      this.decision = decision;
      this.createdTick = createdTick;
      this.screenInput = screenInput;
      this.sourceScreen = sourceScreen;
    }
  }

  /**
   * Screen and context where help was requested, plus the capture deadline in epoch milliseconds.
   */
  private record HelpSession(Screen parent, InputContext context, long expiresAt) {
  }

  /**
   * Snapshot of a finalized press, used by analyzeHelpKey when no observed conflict exists. Its
   * candidate and reference collections are copied on construction, so later changes to the press
   * do not reach it.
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
     * Proven loss requires adapter-confirmed evidence, at least one executed action, and at least
     * one action not executed. With three candidates and one executed, two are lost and the result
     * is CRITICAL and CONFIRMED. Any other case gives HIGH and OBSERVED with no lost entries. The
     * occurrence count is always 1.
     */
    private RuntimeConflict asConflict() {
      List<KeybindEntry> executed = candidates.stream()
          .filter(entry -> executedReferences.contains(entry.nativeReference()))
          .toList();
      boolean provenLoss = evidence == RuntimeEvidence.NATIVE_ADAPTER_CONFIRMED
          && !executed.isEmpty()
          && executed.size() < candidates.size();
      List<KeybindEntry> lost = provenLoss
          ? candidates.stream().filter(candidate -> !executed.contains(candidate)).toList()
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
          seenAt);
    }
  }
}
