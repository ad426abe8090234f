/* Stand-in for Minecraft's ObjectSelectionList (class_4280), not the real class: only what CONTROL Keybind calls (plain names for the rest). */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scrolling list of rows, one of which can be selected. Rows sit {@code itemHeight} apart from {@code top + 4}; a
 * click on a row gives it the click and, when the row takes it, selects it.
 */
public abstract class class_4280<E extends class_4280.class_4281<E>> implements class_364, class_4068, class_6379 {
    protected final class_310 minecraft;
    protected final int width;
    protected final int height;
    protected final int top;
    protected final int bottom;
    protected final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E selected;
    private boolean focused;
    private double scrollAmount;

    public class_4280(class_310 minecraft, int width, int height, int top, int bottom, int itemHeight) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        this.top = top;
        this.bottom = bottom;
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return Collections.unmodifiableList(entries);
    }

    /** clearEntries() */
    protected void method_25339() {
        entries.clear();
        selected = null;
        scrollAmount = 0;
    }

    /** addEntry(entry): its index. */
    protected int method_25321(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    /** setSelected(entry) */
    public void method_25313(E entry) {
        selected = entry;
    }

    /** getSelected() */
    public E method_25334() {
        return selected;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return width / 2 - getRowWidth() / 2 + 2;
    }

    public int getRowTop(int index) {
        return top + 4 - (int) scrollAmount + index * itemHeight;
    }

    private int maxScroll() {
        return Math.max(0, entries.size() * itemHeight + 4 - (bottom - top - 4));
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(maxScroll(), amount));
    }

    /** Scrolls just enough for the row to be wholly inside the list. */
    public void ensureVisible(E entry) {
        int index = entries.indexOf(entry);
        int rowTop = getRowTop(index);
        if (rowTop - 4 < top) {
            setScrollAmount(scrollAmount - (top - rowTop + 4));
        } else if (rowTop + itemHeight > bottom) {
            setScrollAmount(scrollAmount + rowTop + itemHeight - bottom);
        }
    }

    /** Renders one row (the rows draw their own text; this stand-in renders rows only when asked for one). */
    public void renderRow(class_332 graphics, int index, int mouseX, int mouseY) {
        E entry = entries.get(index);
        int rowTop = getRowTop(index);
        boolean hovered = entry == entryAt(mouseX, mouseY);
        entry.method_25343(graphics, index, rowTop, getRowLeft(), getRowWidth() - 4, itemHeight - 4, mouseX, mouseY,
                hovered, 0.0F);
    }

    /**
     * Draws nothing, unlike the real list, which renders its background, visible rows and scroll
     * bar each frame. Rows are drawn only through renderRow.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    }

    private E entryAt(double mouseX, double mouseY) {
        int half = getRowWidth() / 2;
        int offset = (int) Math.floor(mouseY - top) + (int) scrollAmount - 4;
        int index = offset / itemHeight;
        boolean inside = mouseX >= width / 2 - half && mouseX <= width / 2 + half && offset >= 0
                && index < entries.size() && isMouseOver(mouseX, mouseY);
        return inside ? entries.get(index) : null;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseY >= top && mouseY <= bottom && mouseX >= 0 && mouseX <= width;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        E entry = entryAt(mouseX, mouseY);
        if (entry == null || !entry.method_25402(mouseX, mouseY, button)) {
            return false;
        }
        method_25313(entry);
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        setScrollAmount(scrollAmount - delta * itemHeight / 2.0);
        return true;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    /** A row of the list (Entry). */
    public abstract static class class_4281<E extends class_4281<E>> implements class_364 {
        /** render(graphics, index, top, left, width, height, mouseX, mouseY, hovered, partialTick) */
        public abstract void method_25343(class_332 graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovered, float partialTick);

        /** getNarration() */
        public abstract class_2561 method_37006();

        @Override
        public void setFocused(boolean focused) {
        }

        @Override
        public boolean method_25370() {
            return false;
        }
    }
}
