/*
 * Shows the result of a key-help analysis for one key and lets the player resolve a binding
 * conflict on that key. The screen has four modes, chosen from its state: a list of registered
 * bindings, a fix view once an action to move is chosen, a scrollable action choice when the key
 * has a conflict and nothing is chosen yet, and a message that nothing is wrong. init adds the
 * buttons for the current mode, and render draws the matching text. Both derive positions from the
 * same helpers (fixLayout, choiceViewportTop, groupHeaderHeight), so they stay aligned. Button
 * callbacks change the state fields and call rebuildWidgets, which reruns init.
 */
package dev.calrobex.neoforge;

import dev.calrobex.common.keybind.KeybindActionGrouper;
import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.keybind.KeybindModOwnership;
import dev.calrobex.common.ui.KeyHelpVerticalLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class KeyHelpScreen extends Screen {
    /**
     * Minimum panel height. panelHeight raises it to fit the current mode's content, then caps it
     * to the screen height minus margins.
     */
    private static final int BASE_PANEL_HEIGHT = 260 + 60;

    private final Screen parent;
    private final KeyHelpAnalysis analysis;
    private final Map<String, String> loadedModDisplayNames;
    private final Map<String, String> translationOwners;
    /**
     * Computed once in the constructor from the analysis. Scrolling and mode changes never regroup
     * them.
     */
    private final List<ActionGroup> eligibleActionGroups;
    private final List<ActionGroup> registeredActionGroups;
    /**
     * Action the player chose to rebind. It starts as the analysis's blocked action, so the screen
     * opens straight into fix mode when that action and a conflict are both present. While it is
     * null and there is a conflict, the choice list is shown.
     */
    private KeybindEntry moving;
    private boolean showBindings;
    /**
     * Replaces the "suggested" label after a quick fix fails. It is cleared when another action is
     * picked.
     */
    private Component feedback;
    /**
     * Pixel offset of the choice list. It is kept within 0..maxChoiceScroll by clampChoiceScroll
     * and mouseScrolled.
     */
    private int choiceScrollOffset;

    public KeyHelpScreen(Screen parent, KeyHelpAnalysis analysis) {
        super(Component.translatable("calrobex.help.result.title"));
        this.parent = parent;
        this.analysis = analysis;
        this.loadedModDisplayNames = KeybindText.loadedModDisplayNames();
        this.translationOwners = KeybindText.loadedTranslationOwners();
        // Must run after the two maps above are assigned, because resolveActionGroups and
        // knownModName read them.
        this.eligibleActionGroups = resolveActionGroups(analysis.eligibleBindings());
        this.registeredActionGroups = resolveActionGroups(analysis.registeredBindings());
        this.moving = analysis.blockedAction();
    }

    /**
     * Rebuilt on every rebuildWidgets call, so buttons always reflect the current mode, scroll
     * offset and chosen action.
     */
    @Override
    protected void init() {
        int panelTop = panelTop();
        int x = bodyLeft();
        int w = bodyWidth();
        // Bindings mode gets only its own back button. The early return keeps the shared footer
        // button from being added a second time.
        if (showBindings) {
            addRenderableWidget(Button.builder(Component.translatable("calrobex.common.back"), button -> {
                showBindings = false;
                rebuildWidgets();
            }).bounds(width / 2 - 55, footerY(), 110, 20).build());
            return;
        }
        // Walks the groups with the same arithmetic as renderChoice and choiceContentHeight:
        // header height, then 26 per action row, then the group gap. That keeps the buttons lined
        // up with the drawn headers.
        if (analysis.hasConflict() && moving == null) {
            // Clamping first keeps the offset valid after a resize or a change in content height.
            clampChoiceScroll();
            int contentTop = choiceViewportTop();
            int viewportBottom = choiceViewportBottom();
            int y = contentTop - choiceScrollOffset;
            for (ActionGroup group : eligibleActionGroups) {
                y += groupHeaderHeight(group, w);
                for (KeybindEntry action : group.actions()) {
                    // Widgets are not clipped by the scissor, so only rows that fit fully inside
                    // the viewport get a button. For example, with a bottom of 200, a row at y=185
                    // is skipped because 185+20 exceeds 200.
                    if (y >= contentTop && y + 20 <= viewportBottom) {
                        addRenderableWidget(Button.builder(KeybindText.action(action), button -> {
                            moving = action;
                            feedback = null;
                            rebuildWidgets();
                        }).bounds(x, y, w, 20).build());
                    }
                    y += 26;
                }
                y += groupGap(group);
            }
        } else if (moving != null && analysis.conflict() != null) {
            FixLayout layout = fixLayout();
            List<String> suggestions = suggestions();
            int gap = 8;
            if (!suggestions.isEmpty()) {
                // Splits the body width evenly around the 8-pixel gaps and centres any remainder.
                // For example, w=201 with two keys gives widths of (201-8)/2=96, a total of 200,
                // and startX = x + 0.
                int suggestionWidth = (w - gap * (suggestions.size() - 1)) / suggestions.size();
                int total = suggestionWidth * suggestions.size() + gap * (suggestions.size() - 1);
                int startX = x + (w - total) / 2;
                for (int i = 0; i < suggestions.size(); i++) {
                    String key = suggestions.get(i);
                    addRenderableWidget(Button.builder(Component.literal(KeybindText.displayKey(key)), button ->
                        apply(key)
                    ).bounds(startX + i * (suggestionWidth + gap), panelTop + layout.suggestionButtonsY(), suggestionWidth, 20).build());
                }
            }
            // Hands the conflict and the chosen action to the custom key screen instead of
            // applying a suggestion here.
            addRenderableWidget(Button.builder(Component.translatable("calrobex.help.custom"), button ->
                minecraft.setScreen(new CustomKeyScreen(parent, analysis.conflict(), moving, parent))
            ).bounds(x, panelTop + layout.customY(), w, 20).build());
        } else if (!analysis.registeredBindings().isEmpty()) {
            addRenderableWidget(Button.builder(Component.translatable("calrobex.help.view_bindings"), button -> {
                showBindings = true;
                rebuildWidgets();
            }).bounds(x, panelTop + 164, w, 20).build());
        }
        // Labelled cancel in choice mode and back elsewhere, but both close through onClose.
        addRenderableWidget(Button.builder(Component.translatable(analysis.hasConflict() && moving == null ? "calrobex.common.cancel" : "calrobex.common.back"), button ->
            onClose()
        ).bounds(width / 2 - 55, footerY(), 110, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Dims the world, then draws the panel frame. render calls this explicitly before anything
        // else so widgets and text land on top.
        renderTransparentBackground(g);
        KeyHelpUi.drawPanel(g, panelLeft(), panelTop(), panelWidth(), panelHeight());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        renderBackground(g, mouseX, mouseY, delta);
        int panelLeft = panelLeft();
        int panelTop = panelTop();
        // Widgets are drawn before the header and body text, and outside the choice scissor. That
        // is why init only adds fully visible choice buttons.
        for (Renderable renderable : this.renderables) {
            renderable.render(g, mouseX, mouseY, delta);
        }
        KeyHelpUi.drawHeader(g, font, panelLeft, panelTop, panelWidth(), Component.translatable("calrobex.help.result.title"));
        drawKeycap(g, panelLeft, panelTop);
        // Same mode priority as init: bindings, then fix, then choice, then healthy.
        if (showBindings) {
            renderBindings(g, panelTop);
        } else if (moving != null && analysis.conflict() != null) {
            renderFix(g, panelTop);
        } else if (analysis.hasConflict()) {
            renderChoice(g, panelTop);
        } else {
            renderHealthy(g, panelTop);
        }
    }

    @Override
    public void onClose() {
        CalroBexClient.returnToParent(parent);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is only handled in choice mode, when the content overflows and the pointer is
        // inside the viewport. Otherwise the event goes to the default handler.
        if (analysis.hasConflict() && moving == null && maxChoiceScroll() > 0 && mouseX >= bodyLeft() && mouseX <= bodyLeft() + bodyWidth() && mouseY >= choiceViewportTop() && mouseY <= choiceViewportBottom()) {
            // A positive wheel delta means scroll up, which lowers the offset.
            int direction = scrollY > 0.0 ? -1 : scrollY < 0.0 ? 1 : 0;
            if (direction != 0) {
                // At least one row per notch, and larger deltas scale by whole rows. For example,
                // scrollY=2.3 gives ceil(2.3)*26 = 78 pixels.
                int step = Math.max(26, (int) Math.ceil(Math.abs(scrollY)) * 26);
                int old = choiceScrollOffset;
                choiceScrollOffset = Math.max(0, Math.min(maxChoiceScroll(), choiceScrollOffset + direction * step));
                // Widgets are rebuilt only when the offset actually moved, so the event is
                // consumed only when it had an effect.
                if (old != choiceScrollOffset) {
                    rebuildWidgets();
                    return true;
                }
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Draws the heading with the action count and key, an optional hint, then the group names
     * inside the viewport. Button rows are skipped by advancing 26 per action so names match the
     * buttons added in init.
     */
    private void renderChoice(GuiGraphics g, int panelTop) {
        int textWidth = bodyWidth();
        int centerX = width / 2;
        int y = keycapBottom(panelTop) + verticalLayout().messageGap();
        Component key = Component.literal(KeybindText.displayKey(analysis.key()));
        y = drawWrappedCentered(g, Component.translatable("calrobex.help.actions_using", eligibleActionCount(), key), centerX, y, textWidth, 0xFFFFFFFF) + verticalLayout().secondaryGap();
        // The hint is drawn only when the layout allows it for this height and at least 15 pixels
        // remain above the viewport.
        if (verticalLayout().showChoiceHint(height) && choiceViewportTop() >= y + 15) {
            drawWrappedCentered(g, Component.translatable("calrobex.help.choose_action"), centerX, y, textWidth, 0xFFBDBDBD);
        }
        int viewportTop = choiceViewportTop();
        int viewportBottom = choiceViewportBottom();
        // Clips the group names to the list viewport so scrolled-out headers are hidden.
        g.enableScissor(bodyLeft(), viewportTop, bodyLeft() + bodyWidth() - 2, viewportBottom);
        int groupY = viewportTop - choiceScrollOffset;
        for (ActionGroup group : eligibleActionGroups) {
            if (group.modName() != null) {
                // Indented by 3 and narrowed by 6, matching groupHeaderHeight, which measures at
                // maxWidth - 6.
                groupY = drawWrapped(g, group.modName(), bodyLeft() + 3, groupY, textWidth - 6, 0xFF9A9CA0) + 3;
            }
            groupY += group.actions().size() * 26 + groupGap(group);
        }
        g.disableScissor();
        drawChoiceScrollbar(g, viewportTop, viewportBottom);
    }

    private void renderHealthy(GuiGraphics g, int panelTop) {
        int centerX = width / 2;
        int y = keycapBottom(panelTop) + verticalLayout().messageGap() + 2;
        drawWrappedCentered(g, Component.translatable("calrobex.help.nothing_wrong"), centerX, y, bodyWidth(), 0xFFFFFFFF);
        if (analysis.registeredBindings().isEmpty()) {
            g.drawCenteredString(font, Component.translatable("calrobex.help.no_bindings"), centerX, y + 20, 0xFFBDBDBD);
        }
    }

    private void renderFix(GuiGraphics g, int panelTop) {
        int centerX = width / 2;
        int y = keycapBottom(panelTop) + verticalLayout().messageGap();
        y = drawWrappedCentered(g, explanation(), centerX, y, bodyWidth(), 0xFFFFFFFF) + verticalLayout().fixTextGap();
        y = drawWrappedCentered(g, Component.translatable("calrobex.help.choose_key", KeybindText.action(moving)), centerX, y, bodyWidth(), 0xFFBDBDBD) + verticalLayout().fixPromptGap();
        Component modName = knownModName(moving);
        if (modName != null) {
            y = drawWrappedCentered(g, modName, centerX, y, bodyWidth(), 0xFF9A9CA0) + verticalLayout().fixModGap();
        }
        // Placed at fixLayout's suggestedY rather than the running y, so the label sits at the
        // offset init used for the suggestion row. Feedback uses a warmer colour.
        g.drawCenteredString(font, feedback == null ? Component.translatable("calrobex.help.suggested") : feedback, centerX, panelTop + fixLayout().suggestedY(), feedback == null ? 0xFFBDBDBD : 0xFFFFC2A8);
    }

    /**
     * The list starts at a fixed 126 pixels below the panel top. bindingsContentBottom repeats
     * this exact spacing to size the panel.
     */
    private void renderBindings(GuiGraphics g, int panelTop) {
        int x = bodyLeft() + 8;
        int w = bodyWidth() - 16;
        int y = panelTop + 126;
        for (ActionGroup group : registeredActionGroups) {
            if (group.modName() != null) {
                y = drawWrapped(g, group.modName(), x, y, w, 0xFF9A9CA0) + 3;
            }
            for (KeybindEntry action : group.actions()) {
                y = drawWrapped(g, KeybindText.action(action), x, y, w, 0xFFFFFFFF) + 5;
            }
            y += 4;
        }
    }

    private Component explanation() {
        // The blocker is the first executed action that is not the moved one, else the first such
        // candidate, else the moved action itself.
        KeybindEntry blocker = analysis.conflict().executed().stream().filter(action -> !sameAction(action, moving)).findFirst()
            .orElseGet(() -> analysis.conflict().candidates().stream().filter(action -> !sameAction(action, moving)).findFirst()
                .orElse(moving));
        // Names both actions only when the analysis proves a press was lost. Otherwise a generic
        // message is shown.
        if (analysis.hasProvenLoss()) {
            return Component.translatable("calrobex.help.blocked", KeybindText.action(moving), KeybindText.action(blocker));
        }
        return Component.translatable("calrobex.help.using_key");
    }

    private List<ActionGroup> resolveActionGroups(List<KeybindEntry> source) {
        // Each entry is assigned a mod id by KeybindModOwnership from its translation key,
        // category, the loaded mod names, the translation owners and the category's translated
        // text. It is then grouped and paired with a display name.
        return KeybindActionGrouper.group(source, action -> KeybindModOwnership.resolve(
                action.translationKey(), action.category(), loadedModDisplayNames, translationOwners,
                Component.translatable(action.category()).getString()
        )).stream().map(group -> new ActionGroup(group.modId(), knownModName(group.modId()), group.actions())).toList();
    }

    /**
     * Returns null to mean the group gets no header, which also switches groupGap to 12. That
     * happens for "unknown" and for a loaded name that is missing, blank or equal to the id
     * ignoring case.
     */
    private Component knownModName(String modId) {
        if ("unknown".equals(modId)) {
            return null;
        }
        if (modId.equals("minecraft")) {
            return Component.literal("Minecraft");
        }
        String loaded = loadedModDisplayNames.get(modId);
        if (loaded == null || loaded.isBlank() || loaded.equalsIgnoreCase(modId)) {
            return null;
        }
        return Component.literal(loaded);
    }

    private Component knownModName(KeybindEntry action) {
        return knownModName(KeybindModOwnership.resolve(
                action.translationKey(), action.category(), loadedModDisplayNames, translationOwners,
                Component.translatable(action.category()).getString()
        ));
    }

    private List<String> suggestions() {
        // Limited to two, which matches the single suggestion row laid out in init.
        return CalroBexClient.helpQuickFixSuggestions(analysis.conflict(), moving, parent).stream().limit(2).toList();
    }

    private void apply(String key) {
        // On success the screen closes to the parent. On failure it stays open and shows a retry
        // hint in place of the "suggested" label.
        if (CalroBexClient.applyHelpQuickFix(analysis.conflict(), moving, key, parent)) {
            CalroBexClient.returnToParent(parent);
        } else {
            feedback = Component.translatable("calrobex.help.try_another");
        }
    }

    private void drawKeycap(GuiGraphics g, int panelLeft, int panelTop) {
        Component key = Component.literal(KeybindText.displayKey(analysis.key()));
        // Sized the same way as keycapBottom so the text below starts exactly under the drawn
        // keycap.
        int w = KeyHelpUi.keycapWidth(font, key, panelWidth() - 48);
        int h = KeyHelpUi.keycapHeight(font, key, w, verticalLayout().keycapMinHeight());
        KeyHelpUi.drawKeySlot(g, font, panelLeft + (panelWidth() - w) / 2, panelTop + verticalLayout().keycapTop(), w, h, key);
    }

    private int keycapBottom(int panelTop) {
        Component key = Component.literal(KeybindText.displayKey(analysis.key()));
        int w = KeyHelpUi.keycapWidth(font, key, panelWidth() - 48);
        return panelTop + verticalLayout().keycapTop() + KeyHelpUi.keycapHeight(font, key, w, verticalLayout().keycapMinHeight());
    }

    private int choiceActionsTop() {
        Component key = Component.literal(KeybindText.displayKey(analysis.key()));
        // Works relative to a panel top of 0: keycapBottom(0) minus keycapTop is the keycap
        // height. The hint contributes 0 lines when the layout hides it for this height.
        return verticalLayout().choiceActionsTop(
                keycapBottom(0) - verticalLayout().keycapTop(),
                wrappedLineCount(Component.translatable("calrobex.help.actions_using", eligibleActionCount(), key), bodyWidth()),
                verticalLayout().showChoiceHint(height)
                        ? wrappedLineCount(Component.translatable("calrobex.help.choose_action"), bodyWidth()) : 0
        );
    }

    /**
     * Offsets relative to the panel top, mirroring renderFix's steps. It uses wrappedBottom so
     * init can place buttons before anything is drawn. Any change to renderFix spacing must be
     * copied here.
     */
    private FixLayout fixLayout() {
        int y = keycapBottom(0) + verticalLayout().messageGap();
        y = wrappedBottom(y, explanation(), bodyWidth()) + verticalLayout().fixTextGap();
        y = wrappedBottom(y, Component.translatable("calrobex.help.choose_key", KeybindText.action(moving)), bodyWidth()) + verticalLayout().fixPromptGap();
        Component modName = knownModName(moving);
        if (modName != null) {
            y = wrappedBottom(y, modName, bodyWidth()) + verticalLayout().fixModGap();
        }
        int suggestedY = y;
        int suggestionButtonsY = suggestedY + verticalLayout().fixSuggestionGap();
        int customY = suggestionButtonsY + verticalLayout().fixCustomGap();
        return new FixLayout(suggestedY, suggestionButtonsY, customY);
    }

    private int panelWidth() {
        return KeyHelpUi.panelWidth(width);
    }

    /**
     * Grows from the base to fit the active mode, plus room for the footer. For example, a base of
     * 320 with choice top 120 and content 300 wants 484. On a 400-high screen with a margin of 20,
     * it is capped to 360.
     */
    private int panelHeight() {
        int desired = BASE_PANEL_HEIGHT;
        if (analysis.hasConflict() && moving == null) {
            desired = Math.max(desired, choiceActionsTop() + choiceContentHeight() + 64);
        } else if (moving != null && analysis.conflict() != null) {
            desired = Math.max(desired, fixLayout().customY() + 20 + 56);
        } else if (showBindings) {
            desired = Math.max(desired, bindingsContentBottom() + 56);
        }
        // The lower bound of 1 keeps the height positive on very small screens.
        return Math.min(Math.max(1, height - verticalLayout().panelMargin() * 2), desired);
    }

    private int choiceContentHeight() {
        // This local variable shadows the screen's height field. It sums header, rows and gaps
        // exactly as init lays them out.
        int height = 0;
        for (ActionGroup group : eligibleActionGroups) {
            height += groupHeaderHeight(group, bodyWidth());
            height += group.actions().size() * 26;
            height += groupGap(group);
        }
        return height;
    }

    private int eligibleActionCount() {
        return eligibleActionGroups.stream().mapToInt(group -> group.actions().size()).sum();
    }

    private int choiceViewportTop() {
        // Passes the first group's header height to the layout's viewport calculation. It is 0
        // when there are no groups.
        int headingHeight = eligibleActionGroups.isEmpty() ? 0 : groupHeaderHeight(eligibleActionGroups.get(0), bodyWidth());
        return verticalLayout().choiceViewportTop(panelTop() + choiceActionsTop(), choiceViewportBottom(), headingHeight);
    }

    private int choiceViewportBottom() {
        return footerY() - 8;
    }

    private int maxChoiceScroll() {
        // Content height minus viewport height, each floored at 0. For example, 300 of content in
        // a 180 viewport allows 120 pixels of scroll.
        return Math.max(0, choiceContentHeight() - Math.max(0, choiceViewportBottom() - choiceViewportTop()));
    }

    private void clampChoiceScroll() {
        choiceScrollOffset = Math.max(0, Math.min(choiceScrollOffset, maxChoiceScroll()));
        // Collects each button's offset from the content top with init's arithmetic. This lets
        // KeyHelpVerticalLayout.visibleButtonOffset choose the final offset from the row positions
        // and viewport height.
        List<Integer> buttonOffsets = new ArrayList<>();
        int y = 0;
        for (ActionGroup group : eligibleActionGroups) {
            y += groupHeaderHeight(group, bodyWidth());
            for (KeybindEntry ignored : group.actions()) {
                buttonOffsets.add(y);
                y += 26;
            }
            y += groupGap(group);
        }
        choiceScrollOffset = KeyHelpVerticalLayout.visibleButtonOffset(
                buttonOffsets,
                choiceViewportBottom() - choiceViewportTop(),
                choiceScrollOffset,
                maxChoiceScroll()
        );
    }

    private void drawChoiceScrollbar(GuiGraphics g, int top, int bottom) {
        int height = bottom - top;
        int content = choiceContentHeight();
        // No scrollbar when everything fits or the viewport has no height. This also keeps the
        // divisions below away from zero.
        if (content <= height || height <= 0) {
            return;
        }
        int x = bodyLeft() + bodyWidth() - 3;
        // The thumb is proportional to the visible share, with a minimum of 12. For example, a 180
        // viewport over 360 of content gives 90, and an offset of 60 out of a maximum of 180 puts
        // the thumb 30 below the top.
        int thumbHeight = Math.max(12, height * height / content);
        int thumbRange = height - thumbHeight;
        int thumbY = top + (maxChoiceScroll() == 0 ? 0 : thumbRange * choiceScrollOffset / maxChoiceScroll());
        g.fill(x, top, x + 2, bottom, 0xFF303136);
        g.fill(x, thumbY, x + 2, thumbY + thumbHeight, 0xFF85878C);
    }

    private int groupHeaderHeight(ActionGroup group, int maxWidth) {
        // 12 pixels per wrapped line plus 3, or 0 when the group has no name.
        return group.modName() == null ? 0 : wrappedLineCount(group.modName(), maxWidth - 6) * 12 + 3;
    }

    private int groupGap(ActionGroup group) {
        // Groups without a header are separated by a wider 12-pixel gap instead of 6.
        return group.modName() == null ? 12 : 6;
    }

    /**
     * Must follow renderBindings' spacing: header lines plus 3, each action plus 5, and 4 after
     * each group.
     */
    private int bindingsContentBottom() {
        int y = 126;
        for (ActionGroup group : registeredActionGroups) {
            if (group.modName() != null) {
                y += wrappedLineCount(group.modName(), bodyWidth() - 16) * 12 + 3;
            }
            for (KeybindEntry action : group.actions()) {
                y += wrappedLineCount(KeybindText.action(action), bodyWidth() - 16) * 12 + 5;
            }
            y += 4;
        }
        return y;
    }

    private int panelLeft() {
        return width / 2 - panelWidth() / 2;
    }

    private int panelTop() {
        // Centres the panel vertically but never lets it rise above the layout margin.
        return Math.max(verticalLayout().panelMargin(), height / 2 - panelHeight() / 2);
    }

    private int bodyLeft() {
        return panelLeft() + 24;
    }

    private int bodyWidth() {
        return panelWidth() - 48;
    }

    private int footerY() {
        return panelTop() + panelHeight() - verticalLayout().footerInset();
    }

    private KeyHelpVerticalLayout verticalLayout() {
        // Recomputed on each call, so a resize picks a new layout without any cached state.
        return KeyHelpVerticalLayout.forHeight(height);
    }

    private int drawWrappedCentered(GuiGraphics g, Component text, int centerX, int y, int maxWidth, int color) {
        // The width is floored at 1 so a very narrow panel still wraps instead of passing a zero
        // or negative width.
        List<FormattedCharSequence> lines = font.split(text, Math.max(1, maxWidth));
        for (FormattedCharSequence line : lines) {
            g.drawCenteredString(font, line, centerX, y, color);
            y += 12;
        }
        return y;
    }

    private int drawWrapped(GuiGraphics g, Component text, int x, int y, int maxWidth, int color) {
        List<FormattedCharSequence> lines = font.split(text, Math.max(1, maxWidth));
        for (FormattedCharSequence line : lines) {
            g.drawString(font, line, x, y, color);
            y += 12;
        }
        return y;
    }

    private int wrappedBottom(int y, Component text, int maxWidth) {
        return y + wrappedLineCount(text, maxWidth) * 12;
    }

    private int wrappedLineCount(Component text, int maxWidth) {
        // Counts at least one line, so empty text still reserves 12 pixels in the layout sums.
        return Math.max(1, font.split(text, Math.max(1, maxWidth)).size());
    }

    private static boolean sameAction(KeybindEntry a, KeybindEntry b) {
        // Compares mod id and translation key rather than object identity, so equal entries from
        // different lists match.
        return a.modId().equals(b.modId()) && a.translationKey().equals(b.translationKey());
    }

    /**
     * A null modName means the group is drawn without a header line.
     */
    private record ActionGroup(String modId, Component modName, List<KeybindEntry> actions) {
    }

    /**
     * Vertical offsets from the panel top. init adds panelTop for the button rows, and renderFix
     * adds it for the label.
     */
    private record FixLayout(int suggestedY, int suggestionButtonsY, int customY) {
    }
}
