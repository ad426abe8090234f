/*
 * Captures one key or mouse button to rebind a single action out of a runtime conflict. Each key
 * press, and each click that no widget handles, goes through tryApply, which asks the client which
 * actions the new key would clash with and attempts the quick fix. A successful apply with no
 * clashes returns to the parent. Otherwise the key is held as pendingKey, and init rebuilds the
 * widgets to offer use-anyway and choose-another buttons. panelHeight recomputes the same text
 * that render draws, so layout and drawing must change together.
 */
package dev.calrobex.neoforge;

import com.mojang.blaze3d.platform.InputConstants;

import dev.calrobex.common.keybind.KeybindActionGrouper;
import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.keybind.KeybindModOwnership;
import dev.calrobex.common.keybind.RuntimeConflict;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

public final class CustomKeyScreen extends Screen {
    /**
     * BASE_PANEL_HEIGHT is the smallest panel height before the window clamp, and KEYCAP_TOP is
     * the keycap's offset below the panel top.
     */
    private static final int BASE_PANEL_HEIGHT = 320;
    private static final int KEYCAP_TOP = 46;

    private final Screen parent;
    private final Screen eligibilityScreen;
    private final RuntimeConflict conflict;
    private final KeybindEntry moving;
    private final Map<String, String> loadedModDisplayNames;
    private final Map<String, String> translationOwners;
    /**
     * pendingKey stays null until a key is tried, and conflictingActions is an empty list rather
     * than null, so init, render and panelHeight can test both without null checks.
     */
    private String pendingKey;
    private List<KeybindEntry> conflictingActions = List.of();
    private String feedback;

    public CustomKeyScreen(Screen parent, RuntimeConflict conflict, KeybindEntry moving) {
        this(parent, conflict, moving, null);
    }

    public CustomKeyScreen(Screen parent, RuntimeConflict conflict, KeybindEntry moving, Screen eligibilityScreen) {
        super(Component.translatable("calrobex.custom.title"));
        this.parent = parent;
        this.conflict = conflict;
        this.moving = moving;
        this.eligibilityScreen = eligibilityScreen;
        // Both lookup maps are captured once here and reused for every mod-name resolution while
        // the screen is open.
        this.loadedModDisplayNames = KeybindText.loadedModDisplayNames();
        this.translationOwners = KeybindText.loadedTranslationOwners();
    }

    @Override
    protected void init() {
        clearWidgets();
        // The extra buttons exist only after a tried key produced clashes, and each rebuildWidgets
        // call re-runs this check.
        if (pendingKey != null && !conflictingActions.isEmpty()) {
            int gap = 8;
            // The two buttons split the body width around an 8 px gap; a 252 px body gives (252 -
            // 8) / 2 = 122 px each.
            int buttonWidth = (bodyWidth() - gap) / 2;
            int left = bodyLeft();
            // The buttons sit 78 px above the panel bottom and end 58 px above it, which keeps
            // them clear of the cancel button at 44 px above.
            int buttonY = panelTop() + panelHeight() - 78;
            addRenderableWidget(Button.builder(Component.translatable("calrobex.custom.use_anyway"),
                            button -> {
                                if (applyAnyway(pendingKey)) {
                                    returnToParent();
                                }
                            })
                    .bounds(left, buttonY, buttonWidth, 20)
                    .build());
            addRenderableWidget(Button.builder(Component.translatable("calrobex.custom.choose_another"),
                            button -> {
                                // Clearing all three fields returns the screen to prompt mode, so
                                // the following rebuild adds only the cancel button.
                                pendingKey = null;
                                conflictingActions = List.of();
                                feedback = null;
                                rebuildWidgets();
                            })
                    .bounds(left + buttonWidth + gap, buttonY, buttonWidth, 20)
                    .build());
        }
        addRenderableWidget(Button.builder(Component.translatable("calrobex.common.cancel"),
                        button -> onClose())
                .bounds(width / 2 - 55, footerY(), 110, 20)
                .build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(graphics);
        KeyHelpUi.drawPanel(graphics, panelLeft(), panelTop(), panelWidth(), panelHeight());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);

        int left = panelLeft();
        int top = panelTop();
        KeyHelpUi.drawHeader(graphics, font, left, top, panelWidth(),
                Component.translatable("calrobex.help.result.title"));

        // Shows "?" until a key is tried; keycapBottom builds the same text so its layout matches
        // what is drawn here.
        Component key = Component.literal(pendingKey == null ? "?" : KeybindText.displayKey(pendingKey));
        int keyWidth = KeyHelpUi.keycapWidth(font, key, panelWidth() - 48);
        int keyHeight = KeyHelpUi.keycapHeight(font, key, keyWidth);
        KeyHelpUi.drawKeySlot(graphics, font, width / 2 - keyWidth / 2, top + KEYCAP_TOP, keyWidth, keyHeight, key);

        int y = keycapBottom(top) + 18;
        y = drawWrappedCentered(graphics, KeybindText.action(moving), y, bodyWidth(), 0xFFFFFFFF) + 2;
        Component movingMod = knownModName(moving);
        if (movingMod != null) {
            y = drawWrappedCentered(graphics, movingMod, y, bodyWidth(), 0xFF9A9CA0) + 5;
        }

        // Prompt mode covers both no key tried yet and a key rejected without clashes; in the
        // second case feedback carries the rejection text.
        if (pendingKey == null || conflictingActions.isEmpty()) {
            y = drawWrappedCentered(graphics, Component.translatable("calrobex.custom.prompt"), y + 5, bodyWidth(), 0xFFBDBDBD);
            if (feedback != null) {
                drawWrappedCentered(graphics, Component.literal(feedback), y + 4, bodyWidth(), 0xFFFFC2A8);
            }
            return;
        }

        y = drawWrappedCentered(graphics, Component.translatable("calrobex.custom.conflict"), y, bodyWidth(), 0xFFFFC2A8) + 3;
        // Conflicts are listed per owning mod, with the mod name indented 4 px and its actions
        // indented 8 px beneath it.
        for (ActionGroup group : actionGroups(conflictingActions)) {
            if (group.modName() != null) {
                y = drawWrapped(graphics, group.modName(), bodyLeft() + 4, y, bodyWidth() - 8, 0xFF9A9CA0) + 2;
            }
            for (KeybindEntry entry : group.actions()) {
                y = drawWrapped(graphics, KeybindText.action(entry), bodyLeft() + 8, y, bodyWidth() - 16, 0xFFFFC2A8) + 3;
            }
            y += 2;
        }
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        // Escape is handled first, so it closes the screen and can never become the new binding;
        // every other key is consumed by tryApply.
        return tryApply(InputConstants.getKey(key, scanCode).getName());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        // Clicks on widgets such as the cancel button are handled by super first; any other click
        // offers that mouse button as the binding.
        return tryApply(InputConstants.Type.MOUSE.getOrCreate(button).getName());
    }

    @Override
    public void onClose() {
        CalroBexClient.dismissRuntimeConflict();
        CalroBexClient.returnToParent(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private boolean tryApply(String keyName) {
        // A null eligibility screen is the world: judge there, not on this screen.
        List<KeybindEntry> conflicts = CalroBexClient.helpConflictingActions(conflict, moving, keyName, eligibilityScreen);
        // The clash query and the apply attempt both run before either result is checked, and the
        // screen leaves only when the clash list is empty and the apply succeeded.
        boolean applied = CalroBexClient.applyHelpQuickFix(conflict, moving, keyName, eligibilityScreen);
        if (conflicts.isEmpty() && applied) {
            returnToParent();
            return true;
        }
        pendingKey = keyName;
        conflictingActions = conflicts;
        // Feedback is set only when there are no clashes but the apply still failed; when there
        // are clashes the list explains the rejection, so feedback is cleared.
        feedback = conflicts.isEmpty() ? Component.translatable("calrobex.custom.invalid").getString() : null;
        rebuildWidgets();
        return true;
    }

    /**
     * The same null test that picks the world or help screen for judging the key also picks which
     * forced-apply call is used.
     */
    private boolean applyAnyway(String keyName) {
        return eligibilityScreen == null
                ? CalroBexClient.applyQuickFixAnyway(moving, keyName)
                : CalroBexClient.applyHelpQuickFixAnyway(moving, keyName);
    }

    private int panelLeft() {
        return width / 2 - panelWidth() / 2;
    }

    private int panelTop() {
        // A 12 px floor keeps the panel from starting above the window top when the panel is
        // taller than the screen.
        return Math.max(12, height / 2 - panelHeight() / 2);
    }

    private int panelWidth() {
        return KeyHelpUi.panelWidth(width);
    }

    private int panelHeight() {
        // Walks the same vertical steps as render, at 12 px per wrapped line, starting from a top
        // of 0 so the result is a height rather than a position.
        int y = keycapBottom(0) + 18;
        y += wrappedLineCount(KeybindText.action(moving), bodyWidth()) * 12 + 7;

        Component movingMod = knownModName(moving);
        if (movingMod != null) {
            y += wrappedLineCount(movingMod, bodyWidth()) * 12 + 5;
        }

        if (pendingKey == null || conflictingActions.isEmpty()) {
            y += wrappedLineCount(Component.translatable("calrobex.custom.prompt"), bodyWidth()) * 12 + 28;
            if (feedback != null) {
                y += wrappedLineCount(Component.literal(feedback), bodyWidth()) * 12 + 4;
            }
            // This reserves room below the text for the cancel footer in prompt mode; the 100 in
            // the other branch also covers the use-anyway and choose-another row.
            y += 60;
        } else {
            y += wrappedLineCount(Component.translatable("calrobex.custom.conflict"), bodyWidth()) * 12 + 5;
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
        }
        // The window cap wins over the 320 px floor; for a 300 px tall window the height is
        // min(276, max(320, y)) = 276, and panelTop then clamps to 12.
        return Math.min(Math.max(1, height - 24), Math.max(BASE_PANEL_HEIGHT, y));
    }

    private int bodyLeft() {
        return panelLeft() + 24;
    }

    private int bodyWidth() {
        return panelWidth() - 48;
    }

    private int footerY() {
        return panelTop() + panelHeight() - 44;
    }

    /**
     * The keycap height depends on the displayed key text, so everything laid out below the keycap
     * moves with the pending key.
     */
    private int keycapBottom(int top) {
        Component key = Component.literal(pendingKey == null ? "?" : KeybindText.displayKey(pendingKey));
        int keyWidth = KeyHelpUi.keycapWidth(font, key, panelWidth() - 48);
        return top + KEYCAP_TOP + KeyHelpUi.keycapHeight(font, key, keyWidth);
    }

    private Component knownModName(KeybindEntry entry) {
        String modId = KeybindModOwnership.resolve(
                entry.translationKey(),
                entry.category(),
                loadedModDisplayNames,
                translationOwners,
                Component.translatable(entry.category()).getString());
        // The "minecraft" id gets a fixed label. Any other id is labelled only when its loaded
        // display name is non-blank and differs from the id ignoring case; otherwise null, and no
        // mod line is drawn.
        if (modId.equals("minecraft")) {
            return Component.literal("Minecraft");
        }
        String displayName = loadedModDisplayNames.get(modId);
        return displayName == null || displayName.isBlank() || displayName.equalsIgnoreCase(modId)
                ? null
                : Component.literal(displayName);
    }

    /**
     * Actions are grouped by the same ownership resolution that knownModName uses, and each group
     * takes its label from its first action.
     */
    private List<ActionGroup> actionGroups(List<KeybindEntry> source) {
        return KeybindActionGrouper.group(source,
                        entry -> KeybindModOwnership.resolve(
                                entry.translationKey(),
                                entry.category(),
                                loadedModDisplayNames,
                                translationOwners,
                                Component.translatable(entry.category()).getString()))
                .stream()
                .map(group -> new ActionGroup(
                        group.modId(),
                        knownModName(group.actions().get(0)),
                        group.actions()))
                .toList();
    }

    private int drawWrappedCentered(GuiGraphics graphics, Component text, int y, int maxWidth, int color) {
        // The width floor of 1 keeps split usable when a narrow window leaves the body width at
        // zero or below.
        List<FormattedCharSequence> lines = font.split(text, Math.max(1, maxWidth));
        for (FormattedCharSequence line : lines) {
            graphics.drawCenteredString(font, line, width / 2, y, color);
            y += 12;
        }
        return y;
    }

    private int drawWrapped(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        List<FormattedCharSequence> lines = font.split(text, Math.max(1, maxWidth));
        for (FormattedCharSequence line : lines) {
            graphics.drawString(font, line, x, y, color);
            y += 12;
        }
        return y;
    }

    private int wrappedLineCount(Component text, int maxWidth) {
        // At least one line is counted per text, so an empty split still reserves a row in the
        // height estimate.
        return Math.max(1, font.split(text, Math.max(1, maxWidth)).size());
    }

    private void returnToParent() {
        CalroBexClient.returnToParent(parent);
    }

    private record ActionGroup(String modId, Component modName, List<KeybindEntry> actions) {
    }
}
