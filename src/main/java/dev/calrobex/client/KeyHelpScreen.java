/*
 * Shows the result of a key analysis as a centred panel with three modes. The choice mode lists
 * the conflicting actions, grouped by owning mod, in a scrollable viewport. The fix mode, entered
 * once `moving` is set, offers up to two suggested keys and a custom-key option. The remaining
 * mode reports no problem and can switch to a list of registered bindings. Both method_25426
 * (buttons) and renderContent (text) derive positions from the same layout helpers, and both
 * branch on `showBindings`, `moving` and the analysis, so any change to a spacing constant must be
 * made in both the drawing and the measuring code.
 */
package dev.calrobex.client;

import dev.calrobex.common.keybind.KeybindActionGrouper;
import dev.calrobex.common.keybind.KeybindEntry;
import dev.calrobex.common.keybind.KeybindModOwnership;
import dev.calrobex.common.ui.KeyHelpVerticalLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class KeyHelpScreen extends ClientScreen {
    /**
     * Minimum panel height. panelHeight raises it to fit the content and then caps it to the
     * available screen height.
     */
    private static final int BASE_PANEL_HEIGHT = 320;

    private final class_437 parent;
    private final KeyHelpAnalysis analysis;
    /**
     * Read once in the constructor and reused for every ownership lookup and display-name check.
     */
    private final Map<String, String> loadedModDisplayNames;
    private final Map<String, String> translationOwners;
    /**
     * Groups are built once. The eligible groups drive the choice buttons and headers; the
     * registered groups drive the bindings list.
     */
    private final List<ActionGroup> eligibleActionGroups;
    private final List<ActionGroup> registeredActionGroups;
    /**
     * The action the user is moving to another key. Null while the user still has to pick one.
     */
    private KeybindEntry moving;
    private boolean showBindings;
    /**
     * Replaces the "suggested" label after a failed quick fix; cleared when a new action is
     * picked.
     */
    private class_2561 feedback;
    /**
     * Pixel scroll of the choice list, kept within 0..maxChoiceScroll by clampChoiceScroll and
     * handleMouseScroll.
     */
    private int choiceScrollOffset;

    public KeyHelpScreen(final class_437 parent, final KeyHelpAnalysis analysis) {
        super(class_2561.method_43471("calrobex.help.result.title"));
        this.parent = parent;
        this.analysis = analysis;
        this.loadedModDisplayNames = KeybindText.loadedModDisplayNames();
        this.translationOwners = KeybindText.loadedTranslationOwners();
        // Must run after both maps are assigned, because resolveActionGroups reads them; earlier
        // it would see null fields.
        this.eligibleActionGroups = resolveActionGroups(analysis.eligibleBindings());
        this.registeredActionGroups = resolveActionGroups(analysis.registeredBindings());
        // When the analysis already names a blocked action, the screen opens straight into fix
        // mode and skips the choice list.
        this.moving = analysis.blockedAction();
    }

    @Override
    protected void method_25426() {
        final int top = panelTop();
        final int bodyLeft = bodyLeft();
        final int bodyWidth = bodyWidth();
        // The bindings view gets only a back button, which returns to the summary instead of
        // leaving. The early return skips the shared footer button.
        if (showBindings) {
            method_37063(ClientUi.builder(class_2561.method_43471("calrobex.common.back"), button ->
                    {
                        showBindings = false;
                        method_41843();
                    }
            ).bounds(field_22789 / 2 - 55, footerY(), 110, 20).build());
            return;
        }
        // Choice mode. The scroll is clamped before the rows are placed, so a stale offset from an
        // earlier panel size cannot push every row out of view.
        if (analysis.hasConflict() && moving == null) {
            clampChoiceScroll();
            final int viewportTop = choiceViewportTop();
            final int viewportBottom = choiceViewportBottom();
            // Walks the groups in the same order and with the same spacing as renderChoice and
            // choiceContentHeight, so each button sits under its mod header. Each row is 26 px: a
            // 20 px button plus a 6 px gap.
            int buttonY = viewportTop - choiceScrollOffset;
            for (final ActionGroup group : eligibleActionGroups) {
                buttonY += groupHeaderHeight(group, bodyWidth);
                for (final KeybindEntry candidate : group.actions()) {
                    // Only rows that fit entirely inside the viewport get a widget, because
                    // buttons are not clipped. With a viewport of 100..200, a row at 185 would end
                    // at 205 and is skipped.
                    if (buttonY >= viewportTop && buttonY + 20 <= viewportBottom) {
                        method_37063(ClientUi.builder(KeybindText.action(candidate), button ->
                                {
                                    // Picking an action switches to fix mode. Clearing feedback
                                    // keeps an old "try another" message from showing for the new
                                    // action.
                                    moving = candidate;
                                    feedback = null;
                                    method_41843();
                                }
                        ).bounds(bodyLeft, buttonY, bodyWidth, 20).build());
                    }
                    buttonY += 26;
                }
                buttonY += groupGap(group);
            }
        } else if (moving != null && analysis.conflict() != null) {
            final FixLayout layout = fixLayout();
            final List<String> suggestions = suggestions();
            final int gap = 8;
            if (!suggestions.isEmpty()) {
                // Splits the body evenly after the gaps. With a width of 253, two keys and a gap
                // of 8: (253-8)/2 = 122, the total is 252, and the 1 px remainder becomes a left
                // offset of 0 after halving.
                final int buttonWidth = (bodyWidth - gap * (suggestions.size() - 1)) / suggestions.size();
                final int totalWidth = buttonWidth * suggestions.size() + gap * (suggestions.size() - 1);
                final int left = bodyLeft + (bodyWidth - totalWidth) / 2;
                for (int index = 0; index < suggestions.size(); index++) {
                    final String key = suggestions.get(index);
                    method_37063(ClientUi.builder(class_2561.method_43470(KeybindText.displayKey(key)), button -> apply(key))
                            .bounds(left + index * (buttonWidth + gap), top + layout.suggestionButtonsY(), buttonWidth, 20)
                            .build());
                }
            }
            // The custom-key screen receives the conflict, the chosen action and the parent, so
            // this screen is not returned to.
            method_37063(ClientUi.builder(class_2561.method_43471("calrobex.help.custom"), button ->
                            ClientUi.setScreen(new CustomKeyScreen(parent, analysis.conflict(), moving, parent))
                    ).bounds(bodyLeft, top + layout.customY(), bodyWidth, 20)
                    .build());
        } else if (!analysis.registeredBindings().isEmpty()) {
            // Only offered when there is something to list. The button sits at a fixed 164 px
            // below the panel top.
            method_37063(ClientUi.builder(class_2561.method_43471("calrobex.help.view_bindings"), button ->
                    {
                        showBindings = true;
                        method_41843();
                    }
            ).bounds(bodyLeft, top + 164, bodyWidth, 20).build());
        }
        // The footer reads cancel while no action is chosen and back otherwise. Both call
        // method_25419, which goes to the parent.
        method_37063(ClientUi.builder(class_2561.method_43471(analysis.hasConflict() && moving == null
                        ? "calrobex.common.cancel"
                        : "calrobex.common.back"), button -> method_25419())
                .bounds(field_22789 / 2 - 55, footerY(), 110, 20)
                .build());
    }

    @Override
    public void renderControlBackground(final ClientGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.renderControlBackground(graphics, mouseX, mouseY, partialTick);
        // The panel frame uses the same geometry helpers as the content, so frame and text stay
        // aligned when the height is capped.
        ClientUi.drawKeyHelpPanel(graphics, panelLeft(), panelTop(), panelWidth(), panelHeight());
    }

    @Override
    protected void renderContent(final ClientGraphics graphics, final int mouseX, final int mouseY,
            final float partialTick) {
        ClientUi.renderScreenBackground(this, graphics, mouseX, mouseY, partialTick);

        final int left = panelLeft();
        final int top = panelTop();

        // Widgets are drawn first, and the header, keycap and mode text are drawn after them.
        renderWidgets(graphics, mouseX, mouseY, partialTick);
        ClientUi.drawKeyHelpHeader(graphics, field_22793, left, top, panelWidth(),
                class_2561.method_43471("calrobex.help.result.title"));
        drawKeycap(graphics, left, top);

        if (showBindings) {
            renderBindings(graphics, top);
            return;
        }

        // This checks fix mode before conflict, so a chosen action wins over the choice list, as
        // in method_25426.
        if (moving != null && analysis.conflict() != null) {
            renderFix(graphics, top);
        } else if (analysis.hasConflict()) {
            renderChoice(graphics, top);
        } else {
            renderHealthy(graphics, top);
        }
    }

    @Override
    public void method_25419() {
        // Returns to the parent screen in every mode.
        ClientUi.setScreen(parent);
    }

    // Both the three- and four-argument scroll signatures delegate to the same handler.
    public boolean method_25401(final double mouseX, final double mouseY, final double scrollY) {
        return handleMouseScroll(mouseX, mouseY, scrollY);
    }

    public boolean mouseScrolled(final double mouseX, final double mouseY, final double deltaX,
            final double deltaY) {
        return handleMouseScroll(mouseX, mouseY, deltaY);
    }

    /**
     * Consumes scrolling only in choice mode, when the list overflows and the pointer is over the
     * viewport body. Otherwise it returns false so other handlers can react.
     */
    private boolean handleMouseScroll(final double mouseX, final double mouseY, final double scrollY) {
        if (!analysis.hasConflict()
                || moving != null
                || maxChoiceScroll() <= 0
                || mouseX < bodyLeft()
                || mouseX > bodyLeft() + bodyWidth()
                || mouseY < choiceViewportTop()
                || mouseY > choiceViewportBottom()) {
            return false;
        }

        // Positive scrollY moves toward the top, which lowers the offset. Zero is ignored.
        final int direction = scrollY > 0.0 ? -1 : scrollY < 0.0 ? 1 : 0;
        if (direction == 0) {
            return false;
        }
        // Scrolls by whole 26 px rows, at least one. For example, scrollY 2.3 rounds up to 3 rows
        // (78 px), and 0.4 gives one row.
        final int step = Math.max(26, (int) Math.ceil(Math.abs(scrollY)) * 26);
        final int oldOffset = choiceScrollOffset;
        choiceScrollOffset = Math.max(0, Math.min(maxChoiceScroll(), choiceScrollOffset + direction * step));
        // Widgets are rebuilt only when the offset actually moved. At either end the event reports
        // false.
        if (oldOffset != choiceScrollOffset) {
            method_41843();
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Draws the count message, an optional hint, then the mod headers clipped to the viewport. The
     * buttons between the headers come from method_25426.
     */
    private void renderChoice(final ClientGraphics graphics, final int top) {
        final int center = field_22789 / 2;
        final int messageY = keycapBottom(top) + verticalLayout().messageGap();
        final class_2561 keyName = class_2561.method_43470(KeybindText.displayKey(analysis.key()));
        final int chooseY = drawWrappedCentered(graphics,
                class_2561.method_43469("calrobex.help.actions_using", eligibleActionCount(), keyName),
                center,
                messageY,
                bodyWidth(),
                -1)
                + verticalLayout().secondaryGap();
        // The hint appears only if the layout allows it for this screen height and leaves at least
        // 15 px before the viewport.
        if (verticalLayout().showChoiceHint(field_22790) && choiceViewportTop() >= chooseY + 15) {
            drawWrappedCentered(graphics, class_2561.method_43471("calrobex.help.choose_action"), center, chooseY,
                    bodyWidth(), 0xFFBDBDBD);
        }

        final int viewportTop = choiceViewportTop();
        final int viewportBottom = choiceViewportBottom();
        graphics.enableScissor(bodyLeft(), viewportTop, bodyLeft() + bodyWidth() - 2, viewportBottom);
        int groupY = viewportTop - choiceScrollOffset;
        for (final ActionGroup group : eligibleActionGroups) {
            if (group.modName() != null) {
                // The header height here (wrapped lines × 12 + 3, inset 3 px each side) must equal
                // groupHeaderHeight, or the headers drift away from the buttons.
                groupY = drawWrapped(graphics, group.modName(), bodyLeft() + 3, groupY, bodyWidth() - 6, 0xFF9A9CA0) + 3;
            }
            // Skips the rows occupied by button widgets.
            groupY += group.actions().size() * 26 + groupGap(group);
        }
        graphics.disableScissor();
        drawChoiceScrollbar(graphics, viewportTop, viewportBottom);
    }

    private void renderHealthy(final ClientGraphics graphics, final int top) {
        final int center = field_22789 / 2;
        // Sits 2 px lower than the message in the other modes.
        final int messageY = keycapBottom(top) + verticalLayout().messageGap() + 2;
        drawWrappedCentered(graphics, class_2561.method_43471("calrobex.help.nothing_wrong"), center, messageY,
                bodyWidth(), 0xFFFFFFFF);
        if (analysis.registeredBindings().isEmpty()) {
            graphics.drawCenteredString(field_22793, class_2561.method_43471("calrobex.help.no_bindings"), center,
                    messageY + 20, 0xFFBDBDBD);
        }
    }

    /**
     * Each step must match fixLayout. That method measures the same texts and gaps without
     * drawing, and it positions the suggestion buttons under the label drawn here.
     */
    private void renderFix(final ClientGraphics graphics, final int top) {
        final int center = field_22789 / 2;
        int y = keycapBottom(top) + verticalLayout().messageGap();
        y = drawWrappedCentered(graphics, explanation(), center, y, bodyWidth(), 0xFFFFFFFF)
                + verticalLayout().fixTextGap();
        y = drawWrappedCentered(graphics,
                class_2561.method_43469("calrobex.help.choose_key", KeybindText.action(moving)), center, y,
                bodyWidth(), 0xFFBDBDBD)
                + verticalLayout().fixPromptGap();
        final class_2561 modName = knownModName(moving);
        if (modName != null) {
            y = drawWrappedCentered(graphics, modName, center, y, bodyWidth(), 0xFF9A9CA0)
                    + verticalLayout().fixModGap();
        }
        // The label position comes from fixLayout rather than the running y, so it matches the
        // buttons even if the two calculations diverge.
        graphics.drawCenteredString(field_22793,
                feedback == null ? class_2561.method_43471("calrobex.help.suggested") : feedback,
                center,
                top + fixLayout().suggestedY(),
                feedback == null ? 0xFFBDBDBD : 0xFFFFC2A8);
    }

    /**
     * The offsets 126, +3, +5 and +4 are repeated in bindingsContentBottom, which panelHeight uses
     * to size the panel for this list.
     */
    private void renderBindings(final ClientGraphics graphics, final int top) {
        final int left = bodyLeft() + 8;
        final int width = bodyWidth() - 16;
        int y = top + 126;
        for (final ActionGroup group : registeredActionGroups) {
            if (group.modName() != null) {
                y = drawWrapped(graphics, group.modName(), left, y, width, 0xFF9A9CA0) + 3;
            }
            for (final KeybindEntry entry : group.actions()) {
                y = drawWrapped(graphics, KeybindText.action(entry), left, y, width, 0xFFFFFFFF) + 5;
            }
            y += 4;
        }
    }

    /**
     * The blocker is the first executed entry that is not the moving action, else the first such
     * candidate, else the moving action itself. The blocking message is used only when a loss is
     * proven; otherwise a generic text is shown.
     */
    private class_2561 explanation() {
        final KeybindEntry blocker = analysis.conflict().executed().stream()
                .filter(entry -> !sameAction(entry, moving))
                .findFirst()
                .orElseGet(() -> analysis.conflict().candidates().stream()
                        .filter(entry -> !sameAction(entry, moving))
                        .findFirst()
                        .orElse(moving));
        if (analysis.hasProvenLoss()) {
            return class_2561.method_43469("calrobex.help.blocked",
                    KeybindText.action(moving), KeybindText.action(blocker));
        }
        return class_2561.method_43471("calrobex.help.using_key");
    }

    /**
     * Groups entries by the mod resolved from each entry's translation key, category, the loaded
     * maps and the category's translated text. Each group is paired with a display name, which may
     * be null.
     */
    private List<ActionGroup> resolveActionGroups(final List<KeybindEntry> source) {
        return KeybindActionGrouper.group(source, entry -> KeybindModOwnership.resolve(
                        entry.translationKey(), entry.category(), loadedModDisplayNames, translationOwners,
                        class_2561.method_43471(entry.category()).getString()))
                .stream()
                .map(group -> new ActionGroup(group.modId(), knownModName(group.modId()), group.actions()))
                .toList();
    }

    /**
     * Returns null for "unknown", a literal "Minecraft" for "minecraft", and otherwise the loaded
     * display name. The display name is dropped when it is missing, blank or equal to the id
     * ignoring case. A null name means the group has no header and uses the wider 12 px gap.
     */
    private class_2561 knownModName(final String modId) {
        if ("unknown".equals(modId)) {
            return null;
        }
        if (modId.equals("minecraft")) {
            return class_2561.method_43470("Minecraft");
        }
        final String displayName = loadedModDisplayNames.get(modId);
        return displayName == null || displayName.isBlank() || displayName.equalsIgnoreCase(modId)
                ? null
                : class_2561.method_43470(displayName);
    }

    private class_2561 knownModName(final KeybindEntry entry) {
        // Resolves ownership exactly as resolveActionGroups does, so the fix screen names the same
        // mod as the choice list.
        return knownModName(KeybindModOwnership.resolve(entry.translationKey(), entry.category(), loadedModDisplayNames,
                translationOwners, class_2561.method_43471(entry.category()).getString()));
    }

    private List<String> suggestions() {
        // Keeps at most the first two suggestions, in the order they are returned.
        return CalroBexClient.helpQuickFixSuggestions(analysis.conflict(), moving, parent).stream()
                .limit(2)
                .toList();
    }

    private void apply(final String key) {
        // On success the user goes back to the parent. On failure only the feedback field changes,
        // and renderFix picks it up on the next frame.
        if (CalroBexClient.applyHelpQuickFix(analysis.conflict(), moving, key, parent)) {
            ClientUi.setScreen(parent);
        } else {
            feedback = class_2561.method_43471("calrobex.help.try_another");
        }
    }

    private void drawKeycap(final ClientGraphics graphics, final int left, final int top) {
        final class_2561 key = class_2561.method_43470(KeybindText.displayKey(analysis.key()));
        // The keycap width is capped at the body width (panel minus 48), and the keycap is centred
        // in the panel.
        final int keyWidth = ClientUi.keyHelpKeycapWidth(field_22793, key, panelWidth() - 48);
        final int keyHeight = ClientUi.keyHelpKeycapHeight(field_22793, key, keyWidth,
                verticalLayout().keycapMinHeight());
        ClientUi.drawKeyHelpSlot(graphics, field_22793, left + (panelWidth() - keyWidth) / 2,
                top + verticalLayout().keycapTop(), keyWidth, keyHeight, key);
    }

    /**
     * Repeats drawKeycap's measurement so the text starts right below the keycap. Passing 0 gives
     * an offset relative to the panel top.
     */
    private int keycapBottom(final int top) {
        final class_2561 key = class_2561.method_43470(KeybindText.displayKey(analysis.key()));
        final int keyWidth = ClientUi.keyHelpKeycapWidth(field_22793, key, panelWidth() - 48);
        return top + verticalLayout().keycapTop()
                + ClientUi.keyHelpKeycapHeight(field_22793, key, keyWidth, verticalLayout().keycapMinHeight());
    }

    private int choiceActionsTop() {
        final class_2561 keyName = class_2561.method_43470(KeybindText.displayKey(analysis.key()));
        // Passes the keycap height, the line count of the count message, and the hint's line count
        // (0 when hidden) to the layout, which returns the top of the actions relative to the
        // panel.
        return verticalLayout().choiceActionsTop(
                keycapBottom(0) - verticalLayout().keycapTop(),
                wrappedLineCount(class_2561.method_43469("calrobex.help.actions_using",
                        eligibleActionCount(), keyName), bodyWidth()),
                verticalLayout().showChoiceHint(field_22790)
                        ? wrappedLineCount(class_2561.method_43471("calrobex.help.choose_action"), bodyWidth())
                        : 0);
    }

    /**
     * Mirrors renderFix from the panel top at 0, using wrappedBottom in place of drawing. The
     * callers add panelTop.
     */
    private FixLayout fixLayout() {
        int y = keycapBottom(0) + verticalLayout().messageGap();
        y = wrappedBottom(y, explanation(), bodyWidth()) + verticalLayout().fixTextGap();
        y = wrappedBottom(y, class_2561.method_43469("calrobex.help.choose_key", KeybindText.action(moving)),
                bodyWidth()) + verticalLayout().fixPromptGap();
        final class_2561 modName = knownModName(moving);
        if (modName != null) {
            y = wrappedBottom(y, modName, bodyWidth()) + verticalLayout().fixModGap();
        }
        final int suggestedY = y;
        final int suggestionButtonsY = suggestedY + verticalLayout().fixSuggestionGap();
        final int customY = suggestionButtonsY + verticalLayout().fixCustomGap();
        return new FixLayout(suggestedY, suggestionButtonsY, customY);
    }

    private int panelWidth() {
        return ClientUi.keyHelpPanelWidth(field_22789);
    }

    /**
     * This must not call panelTop, footerY or the viewport helpers, since they all depend on this
     * height. Content sizes get 64 or 56 px of padding. The result is capped at the screen height
     * minus both margins, with a minimum of 1.
     */
    private int panelHeight() {
        int needed = BASE_PANEL_HEIGHT;
        if (analysis.hasConflict() && moving == null) {
            needed = Math.max(needed, choiceActionsTop() + choiceContentHeight() + 64);
        } else if (moving != null && analysis.conflict() != null) {
            // Adds room for the 20 px custom button plus padding.
            needed = Math.max(needed, fixLayout().customY() + 20 + 56);
        } else if (showBindings) {
            needed = Math.max(needed, bindingsContentBottom() + 56);
        }
        return Math.min(Math.max(1, field_22790 - verticalLayout().panelMargin() * 2), needed);
    }

    /**
     * Sums the same header, row and gap sizes that method_25426 walks. For example, one named
     * group with a one-line header and three actions gives 15 + 78 + 6 = 99.
     */
    private int choiceContentHeight() {
        int contentHeight = 0;
        for (final ActionGroup group : eligibleActionGroups) {
            contentHeight += groupHeaderHeight(group, bodyWidth());
            contentHeight += group.actions().size() * 26;
            contentHeight += groupGap(group);
        }
        return contentHeight;
    }

    private int eligibleActionCount() {
        return eligibleActionGroups.stream().mapToInt(group -> group.actions().size()).sum();
    }

    private int choiceViewportTop() {
        // The first group's header height is passed to the layout so it can account for it when
        // placing the viewport.
        final int headingHeight = eligibleActionGroups.isEmpty()
                ? 0
                : groupHeaderHeight(eligibleActionGroups.get(0), bodyWidth());
        return verticalLayout().choiceViewportTop(panelTop() + choiceActionsTop(), choiceViewportBottom(), headingHeight);
    }

    private int choiceViewportBottom() {
        // The list stops 8 px above the footer button.
        return footerY() - 8;
    }

    private int maxChoiceScroll() {
        // The overflow of content past the viewport, never negative. Content of 99 in a 60 px
        // viewport allows 39 px of scroll.
        return Math.max(0, choiceContentHeight()
                - Math.max(0, choiceViewportBottom() - choiceViewportTop()));
    }

    /**
     * Clamps first, then passes the row tops, relative to the content start, along with the
     * viewport height and the scroll limit. KeyHelpVerticalLayout.visibleButtonOffset can then
     * adjust the offset against the actual button positions.
     */
    private void clampChoiceScroll() {
        choiceScrollOffset = Math.max(0, Math.min(choiceScrollOffset, maxChoiceScroll()));
        final List<Integer> buttonTops = new ArrayList<>();
        int row = 0;
        for (final ActionGroup group : eligibleActionGroups) {
            row += groupHeaderHeight(group, bodyWidth());
            for (final KeybindEntry ignored : group.actions()) {
                buttonTops.add(row);
                row += 26;
            }
            row += groupGap(group);
        }
        choiceScrollOffset = KeyHelpVerticalLayout.visibleButtonOffset(buttonTops,
                choiceViewportBottom() - choiceViewportTop(),
                choiceScrollOffset,
                maxChoiceScroll());
    }

    private void drawChoiceScrollbar(final ClientGraphics graphics, final int top, final int bottom) {
        final int viewportHeight = bottom - top;
        final int contentHeight = choiceContentHeight();
        // No scrollbar is drawn when everything fits or the viewport has no height.
        if (contentHeight <= viewportHeight || viewportHeight <= 0) {
            return;
        }
        final int trackX = bodyLeft() + bodyWidth() - 3;
        // The thumb is proportional, at least 12 px. For a viewport of 60 and content of 99:
        // 3600/99 = 36, range 24, and an offset of 20 of 39 puts it 24×20/39 = 12 px down.
        final int thumbHeight = Math.max(12, viewportHeight * viewportHeight / contentHeight);
        final int thumbRange = viewportHeight - thumbHeight;
        final int scrollRange = maxChoiceScroll();
        final int thumbY = top + (scrollRange == 0 ? 0 : thumbRange * choiceScrollOffset / scrollRange);
        graphics.fill(trackX, top, trackX + 2, bottom, 0xFF303136);
        graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, 0xFF85878C);
    }

    private int groupHeaderHeight(final ActionGroup group, final int maxWidth) {
        // 12 px per wrapped line plus 3. The wrap width is 6 px narrower for the 3 px inset on
        // each side used when drawing.
        return group.modName() == null ? 0 : wrappedLineCount(group.modName(), maxWidth - 6) * 12 + 3;
    }

    private int groupGap(final ActionGroup group) {
        // Unnamed groups get a 12 px gap, since they have no header to separate them.
        return group.modName() == null ? 12 : 6;
    }

    private int bindingsContentBottom() {
        // Relative to the panel top, with the same steps as renderBindings.
        int y = 126;
        for (final ActionGroup group : registeredActionGroups) {
            if (group.modName() != null) {
                y += wrappedLineCount(group.modName(), bodyWidth() - 16) * 12 + 3;
            }
            for (final KeybindEntry entry : group.actions()) {
                y += wrappedLineCount(KeybindText.action(entry), bodyWidth() - 16) * 12 + 5;
            }
            y += 4;
        }
        return y;
    }

    private int panelLeft() {
        return field_22789 / 2 - panelWidth() / 2;
    }

    private int panelTop() {
        // Centred vertically, but never closer to the top than the layout margin.
        return Math.max(verticalLayout().panelMargin(), field_22790 / 2 - panelHeight() / 2);
    }

    private int bodyLeft() {
        return panelLeft() + 24;
    }

    private int bodyWidth() {
        // The body is inset 24 px on each side of the panel.
        return panelWidth() - 48;
    }

    private int footerY() {
        // The footer button's top, measured up from the panel bottom by the layout's inset.
        return panelTop() + panelHeight() - verticalLayout().footerInset();
    }

    private KeyHelpVerticalLayout verticalLayout() {
        // The layout is chosen from field_22790 on every call, so it follows changes in screen
        // height.
        return KeyHelpVerticalLayout.forHeight(field_22790);
    }

    private int drawWrappedCentered(final ClientGraphics graphics, final class_2561 text, final int center, final int y,
            final int maxWidth, final int color) {
        // The width is kept at least 1 so wrapping always gets a positive width. The method
        // returns the y just below the last line, at 12 px per line.
        final List<class_5481> lines = field_22793.method_1728(text, Math.max(1, maxWidth));
        int lineY = y;
        for (final class_5481 line : lines) {
            graphics.drawCenteredString(field_22793, line, center, lineY, color);
            lineY += 12;
        }
        return lineY;
    }

    private int drawWrapped(final ClientGraphics graphics, final class_2561 text, final int x, final int y,
            final int maxWidth, final int color) {
        // Like drawWrappedCentered, but left-aligned at x.
        final List<class_5481> lines = field_22793.method_1728(text, Math.max(1, maxWidth));
        int lineY = y;
        for (final class_5481 line : lines) {
            graphics.drawString(field_22793, line, x, lineY, color);
            lineY += 12;
        }
        return lineY;
    }

    private int wrappedBottom(final int y, final class_2561 text, final int maxWidth) {
        // Measures without drawing, using the same 12 px line height as the draw helpers.
        return y + wrappedLineCount(text, maxWidth) * 12;
    }

    private int wrappedLineCount(final class_2561 text, final int maxWidth) {
        // Counts at least one line even when wrapping yields none.
        return Math.max(1, field_22793.method_1728(text, Math.max(1, maxWidth)).size());
    }

    private static boolean sameAction(final KeybindEntry first, final KeybindEntry second) {
        // Two entries are the same action when both the mod id and the translation key match; the
        // bound key is not compared.
        return first.modId().equals(second.modId()) && first.translationKey().equals(second.translationKey());
    }

    /**
     * A null modName means the group has no header.
     */
    private record ActionGroup(String modId, class_2561 modName, List<KeybindEntry> actions) {
    }

    /**
     * Offsets from the panel top for the suggestion label, the suggestion button row and the
     * custom-key button.
     */
    private record FixLayout(int suggestedY, int suggestionButtonsY, int customY) {
    }
}
