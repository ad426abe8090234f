/*
 * Captures the next key press or mouse button as a new binding for the entry in moving, in the
 * context of a RuntimeConflict. Each capture goes through tryApply. If there are no conflicts and
 * the quick fix applies, the screen returns to parent. Otherwise tryApply stores the state and
 * calls method_41843, and method_25426 then adds the use_anyway and choose_another buttons while
 * conflicts remain. renderContent and panelHeight both walk the same text from that state, so a
 * change to one needs a matching change to the other.
 */
package dev.calrobex.client;

import dev.calrobex.common.keybind.KeybindActionGrouper;
import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.keybind.KeybindModOwnership;
import dev.calrobex.common.keybind.RuntimeConflict;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.lwjgl.glfw.GLFW;

public final class CustomKeyScreen extends ClientScreen {
    private static final int BASE_PANEL_HEIGHT = 320;
    private static final int KEYCAP_TOP = 46;

    /**
     * Screen shown again after a successful apply, on Cancel and on Escape.
     */
    private final class_437 parent;
    /**
     * Passed to every CalroBexClient conflict and quick-fix call; applyAnyway also uses it to
     * choose between the two force-apply methods.
     */
    private final class_437 eligibilityScreen;
    private final RuntimeConflict conflict;
    private final KeybindEntry moving;
    /**
     * Both maps are read once at construction and feed KeybindModOwnership.resolve in knownModName
     * and actionGroups.
     */
    private final Map<String, String> loadedModDisplayNames;
    private final Map<String, String> translationOwners;

    /**
     * Key name awaiting a decision; it is null before any capture and after choose_another, and
     * the keycap then shows ?.
     */
    private String pendingKey;
    /**
     * Starts as List.of(), and tryApply stores only a list it has already called isEmpty on, so
     * this is never null.
     */
    private List<KeybindEntry> conflictingActions = List.of();
    /**
     * Text shown under the prompt after a key that had no conflicts but still failed to apply;
     * null otherwise.
     */
    private String feedback;

    public CustomKeyScreen(class_437 parent, RuntimeConflict conflict, KeybindEntry moving) {
        this(parent, conflict, moving, null);
    }

    public CustomKeyScreen(class_437 parent, RuntimeConflict conflict, KeybindEntry moving,
            class_437 eligibilityScreen) {
        super(class_2561.method_43471("calrobex.custom.title"));
        this.parent = parent;
        this.conflict = conflict;
        this.moving = moving;
        this.eligibilityScreen = eligibilityScreen;
        this.loadedModDisplayNames = KeybindText.loadedModDisplayNames();
        this.translationOwners = KeybindText.loadedTranslationOwners();
    }

    @Override
    protected void method_25426() {
        method_37067();
        if (pendingKey != null && !conflictingActions.isEmpty()) {
            int gap = 8;
            // The choice buttons split the body width around an 8 px gap and sit 78 px above the
            // panel bottom. A 327 px body gives two 159 px buttons, at left and at left + 167.
            int buttonWidth = (bodyWidth() - gap) / 2;
            int left = bodyLeft();
            int y = panelTop() + panelHeight() - 78;
            method_37063(ClientUi.builder(class_2561.method_43471("calrobex.custom.use_anyway"), button -> {
                // Leaves only when the forced apply succeeds; on failure the screen and its state
                // stay as they are.
                if (applyAnyway(pendingKey)) {
                    returnToParent();
                }
            }).bounds(left, y, buttonWidth, 20).build());
            method_37063(ClientUi.builder(class_2561.method_43471("calrobex.custom.choose_another"), button -> {
                pendingKey = null;
                conflictingActions = List.of();
                feedback = null;
                method_41843();
            }).bounds(left + buttonWidth + gap, y, buttonWidth, 20).build());
        }
        // Cancel is added in every state and closes through method_25419, the same path as Escape.
        method_37063(ClientUi.builder(class_2561.method_43471("calrobex.common.cancel"), button -> method_25419())
                .bounds(field_22789 / 2 - 55, footerY(), 110, 20).build());
    }

    @Override
    public void renderControlBackground(ClientGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderControlBackground(graphics, mouseX, mouseY, partialTick);
        ClientUi.drawKeyHelpPanel(graphics, panelLeft(), panelTop(), panelWidth(), panelHeight());
    }

    @Override
    protected void renderContent(ClientGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ClientUi.renderScreenBackground(this, graphics, mouseX, mouseY, partialTick);
        renderWidgets(graphics, mouseX, mouseY, partialTick);
        int x = panelLeft();
        int y = panelTop();
        ClientUi.drawKeyHelpHeader(graphics, field_22793, x, y, panelWidth(),
                class_2561.method_43471("calrobex.help.result.title"));

        // keycapBottom rebuilds this same key text and size so that panelHeight can place text
        // below the keycap; the two must change together.
        class_2561 key = class_2561.method_43470(pendingKey == null ? "?" : KeybindText.displayKey(pendingKey));
        int keycapWidth = ClientUi.keyHelpKeycapWidth(field_22793, key, panelWidth() - 48);
        int keycapHeight = ClientUi.keyHelpKeycapHeight(field_22793, key, keycapWidth);
        ClientUi.drawKeyHelpSlot(graphics, field_22793, field_22789 / 2 - keycapWidth / 2, y + KEYCAP_TOP,
                keycapWidth, keycapHeight, key);
        int textY = keycapBottom(y) + 18;
        textY = drawWrappedCentered(graphics, KeybindText.action(moving), textY, bodyWidth(), 0xFFFFFFFF) + 2;
        class_2561 modName = knownModName(moving);
        if (modName != null) {
            textY = drawWrappedCentered(graphics, modName, textY, bodyWidth(), 0xFF9A9CA0) + 5;
        }

        if (pendingKey != null && !conflictingActions.isEmpty()) {
            textY = drawWrappedCentered(graphics,
                    class_2561.method_43471("calrobex.custom.conflict"), textY, bodyWidth(), 0xFFFFC2A8) + 3;
            // Conflicts are listed by owning mod: the mod name at indent 4 when it is known, then
            // each action at indent 8.
            for (ActionGroup group : actionGroups(conflictingActions)) {
                if (group.modName() != null) {
                    textY = drawWrapped(graphics, group.modName(), bodyLeft() + 4, textY, bodyWidth() - 8,
                        0xFF9A9CA0) + 2;
                }
                for (KeybindEntry entry : group.actions()) {
                    textY = drawWrapped(graphics, KeybindText.action(entry), bodyLeft() + 8, textY,
                        bodyWidth() - 16, 0xFFFFC2A8) + 3;
                }
                textY += 2;
            }
        } else {
            textY = drawWrappedCentered(graphics,
                    class_2561.method_43471("calrobex.custom.prompt"), textY + 5, bodyWidth(), 0xFFBDBDBD);
            if (feedback != null) {
                drawWrappedCentered(graphics, class_2561.method_43470(feedback), textY + 4, bodyWidth(), 0xFFFFC2A8);
            }
        }
    }

    @Override
    protected boolean handleKeyPressed(int key, int scanCode, int modifiers) {
        // Escape closes the screen instead of being captured as the new key.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        // Every other key is turned into a name by CalroBexClient.keyName and tried; tryApply
        // always returns true, so the key is consumed.
        return tryApply(CalroBexClient.keyName(key, scanCode));
    }

    @Override
    protected boolean handleMouseClicked(double mouseX, double mouseY, int button) {
        // ClientScreen offers clicks to the widgets first, so pressing a button is not captured;
        // any other click's button number becomes a key name through class_3675.
        return tryApply(class_3675.class_307.field_1672.method_1447(button).method_1441());
    }

    @Override
    public void method_25419() {
        // Escape and Cancel both end here, so they dismiss the runtime conflict; a successful
        // apply goes through returnToParent instead and skips the dismissal.
        CalroBexClient.dismissRuntimeConflict();
        ClientUi.setScreen(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Conflicts are gathered before applyHelpQuickFix runs. With no conflicts and a successful
     * apply, the screen returns to parent. If there are conflicts, the key and list are kept for
     * the choice buttons. If there are no conflicts but the apply fails, the key is kept along
     * with the invalid-key feedback. Every path returns true.
     */
    private boolean tryApply(String keyName) {
        // A null eligibility screen is the world: judge there, not on this screen.
        List<KeybindEntry> conflicts = CalroBexClient.helpConflictingActions(conflict, moving, keyName, eligibilityScreen);
        boolean applied = CalroBexClient.applyHelpQuickFix(conflict, moving, keyName, eligibilityScreen);
        if (conflicts.isEmpty() && applied) {
            returnToParent();
            return true;
        }
        pendingKey = keyName;
        conflictingActions = conflicts;
        feedback = conflicts.isEmpty() ? class_2561.method_43471("calrobex.custom.invalid").getString() : null;
        method_41843();
        return true;
    }

    /**
     * A null eligibilityScreen selects applyQuickFixAnyway, otherwise applyHelpQuickFixAnyway;
     * both receive only the entry and the key.
     */
    private boolean applyAnyway(String keyName) {
        return eligibilityScreen == null
                ? CalroBexClient.applyQuickFixAnyway(moving, keyName)
                : CalroBexClient.applyHelpQuickFixAnyway(moving, keyName);
    }

    private int panelLeft() {
        return field_22789 / 2 - panelWidth() / 2;
    }

    /**
     * Centers the panel vertically but keeps it at least 12 px from the top; on a 480 px screen, a
     * 320 px panel starts at 80.
     */
    private int panelTop() {
        return Math.max(12, field_22790 / 2 - panelHeight() / 2);
    }

    private int panelWidth() {
        return ClientUi.keyHelpPanelWidth(field_22789);
    }

    /**
     * Sums the layout from a top of 0 in renderContent's order, then reserves 100 px for the
     * choice buttons and footer, or 60 px for the footer alone. The result is at least 320 and at
     * most the screen height minus 24. On a 300 px screen it is always 276, and panelTop then
     * gives 12.
     */
    private int panelHeight() {
        int y = keycapBottom(0) + 18;
        y += wrappedLineCount(KeybindText.action(moving), bodyWidth()) * 12 + 7;
        class_2561 modName = knownModName(moving);
        if (modName != null) {
            y += wrappedLineCount(modName, bodyWidth()) * 12 + 5;
        }
        if (pendingKey != null && !conflictingActions.isEmpty()) {
            y += wrappedLineCount(class_2561.method_43471("calrobex.custom.conflict"), bodyWidth()) * 12 + 5;
            for (ActionGroup group : actionGroups(conflictingActions)) {
                if (group.modName() != null) {
                    y += wrappedLineCount(group.modName(), bodyWidth() - 8) * 12 + 2;
                }
                for (KeybindEntry entry : group.actions()) {
                    y += wrappedLineCount(KeybindText.action(entry), bodyWidth() - 16) * 12 + 3;
                }
                y += 2;
            }
            y += 100;
        } else {
            y += wrappedLineCount(class_2561.method_43471("calrobex.custom.prompt"), bodyWidth()) * 12 + 28;
            if (feedback != null) {
                y += wrappedLineCount(class_2561.method_43470(feedback), bodyWidth()) * 12 + 4;
            }
            y += 60;
        }
        int desired = Math.max(BASE_PANEL_HEIGHT, y);
        return Math.min(Math.max(1, field_22790 - 24), desired);
    }

    private int bodyLeft() {
        return panelLeft() + 24;
    }

    private int bodyWidth() {
        return panelWidth() - 48;
    }

    /**
     * Cancel sits 44 px above the panel bottom, below the choice buttons placed 78 px up.
     */
    private int footerY() {
        return panelTop() + panelHeight() - 44;
    }

    /**
     * Returns top plus KEYCAP_TOP plus the keycap height for the current pendingKey; panelHeight
     * passes 0 to get an offset, while renderContent passes the real panel top.
     */
    private int keycapBottom(int top) {
        class_2561 key = class_2561.method_43470(pendingKey == null ? "?" : KeybindText.displayKey(pendingKey));
        int keycapWidth = ClientUi.keyHelpKeycapWidth(field_22793, key, panelWidth() - 48);
        return top + KEYCAP_TOP + ClientUi.keyHelpKeycapHeight(field_22793, key, keycapWidth);
    }

    /**
     * Resolves the owning mod id, passing the translated category as the last argument. The id
     * minecraft always gives Minecraft. Otherwise the result is null when no display name is
     * loaded, when it is blank, or when it equals the id ignoring case, so an id examplemod named
     * ExampleMod gets no label.
     */
    private class_2561 knownModName(KeybindEntry entry) {
        String modId = KeybindModOwnership.resolve(entry.translationKey(), entry.category(),
                loadedModDisplayNames, translationOwners, class_2561.method_43471(entry.category()).getString());
        if (modId.equals("minecraft")) {
            return class_2561.method_43470("Minecraft");
        }
        String name = loadedModDisplayNames.get(modId);
        return name == null || name.isBlank() || name.equalsIgnoreCase(modId)
                ? null
                : class_2561.method_43470(name);
    }

    /**
     * Groups actions by the same resolved mod id and labels each group from its first action,
     * which requires every group to be non-empty.
     */
    private List<ActionGroup> actionGroups(List<KeybindEntry> source) {
        return KeybindActionGrouper.group(source, entry -> KeybindModOwnership.resolve(entry.translationKey(),
            entry.category(), loadedModDisplayNames, translationOwners,
            class_2561.method_43471(entry.category()).getString())).stream()
            .map(group -> new ActionGroup(group.modId(), knownModName(group.actions().get(0)), group.actions()))
            .toList();
    }

    /**
     * Wraps to at least 1 px, centers each line on the screen middle 12 px apart, and returns the
     * y just below the last line for the next block.
     */
    private int drawWrappedCentered(ClientGraphics graphics, class_2561 text, int y, int maxWidth, int color) {
        List<class_5481> lines = field_22793.method_1728(text, Math.max(1, maxWidth));
        for (class_5481 line : lines) {
            graphics.drawCenteredString(field_22793, line, field_22789 / 2, y, color);
            y += 12;
        }
        return y;
    }

    private int drawWrapped(ClientGraphics graphics, class_2561 text, int x, int y, int maxWidth, int color) {
        List<class_5481> lines = field_22793.method_1728(text, Math.max(1, maxWidth));
        for (class_5481 line : lines) {
            graphics.drawString(field_22793, line, x, y, color);
            y += 12;
        }
        return y;
    }

    /**
     * Counts at least one line even when wrapping yields none, so panelHeight always reserves a
     * row for each text block.
     */
    private int wrappedLineCount(class_2561 text, int maxWidth) {
        return Math.max(1, field_22793.method_1728(text, Math.max(1, maxWidth)).size());
    }

    private void returnToParent() {
        ClientUi.setScreen(parent);
    }

    private record ActionGroup(String modId, class_2561 modName, List<KeybindEntry> actions) {}
}
