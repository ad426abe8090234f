/* Stand-in for Minecraft's AbstractSelectionList, not the real class: a scrolling list of rows with one selected. */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

/** As in 1.20.1, the list spans x0..x1 and y0..y1 (not a widget); rows sit itemHeight apart from y0 + 4. */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>>
        implements Renderable, GuiEventListener, NarratableEntry {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    protected int width;
    protected int height;
    protected int y0;
    protected int y1;
    protected int x0;
    protected int x1;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private E selected;
    private boolean focused;

    protected AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
        this.x0 = 0;
        this.x1 = width;
    }

    public List<E> children() {
        return Collections.unmodifiableList(children);
    }

    protected void clearEntries() {
        children.clear();
        selected = null;
        scrollAmount = 0;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        entry.list = this;
        return children.size() - 1;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return x0 + width / 2 - getRowWidth() / 2 + 2;
    }

    public int getRowTop(int index) {
        return y0 + 4 - (int) scrollAmount + index * itemHeight;
    }

    public double getScrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, getMaxScroll()));
    }

    public int getMaxScroll() {
        return Math.max(0, children.size() * itemHeight + 4 - (y1 - y0 - 4));
    }

    /** Scrolls so that the row is inside the list, as the game does for a row chosen by keyboard. */
    public void ensureVisible(E entry) {
        int index = children.indexOf(entry);
        int top = getRowTop(index);
        if (top < y0 + 4) {
            setScrollAmount(scrollAmount - (y0 + 4 - top));
        } else if (top + itemHeight > y1 - 4) {
            setScrollAmount(scrollAmount + (top + itemHeight - (y1 - 4)));
        }
    }

    protected E getEntryAtPosition(double mouseX, double mouseY) {
        int left = getRowLeft();
        if (mouseX < left || mouseX > left + getRowWidth() || mouseY < y0 || mouseY >= y1) {
            return null;
        }
        int offset = (int) Math.floor(mouseY - y0 - 4 + scrollAmount);
        int index = offset < 0 ? -1 : offset / itemHeight;
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseY >= y0 && mouseY <= y1 && mouseX >= x0 && mouseX <= x1;
    }

    /** A click on a row that takes it selects the row. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // No scrollbar is modelled here, so a click beside the rows starts no scroll drag as it
        // would on Minecraft's list.
        E entry = getEntryAtPosition(mouseX, mouseY);
        if (entry != null && entry.mouseClicked(mouseX, mouseY, button)) {
            setFocused(true);
            setSelected(entry);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        setScrollAmount(scrollAmount - delta * itemHeight / 2.0);
        return true;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    /** Draws the rows inside the list's area. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the rows are drawn in this stub; Minecraft's list also draws its background and,
        // when it can scroll, a scrollbar.
        int left = getRowLeft();
        for (int index = 0; index < children.size(); index++) {
            int top = getRowTop(index);
            if (top + itemHeight - 4 < y0 || top > y1) {
                continue;
            }
            E entry = children.get(index);
            boolean hovering = getEntryAtPosition(mouseX, mouseY) == entry;
            entry.render(graphics, index, top, left, getRowWidth(), itemHeight - 4, mouseX, mouseY, hovering, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        AbstractSelectionList<E> list;

        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return list != null && list.getEntryAtPosition(mouseX, mouseY) == this;
        }

        @Override
        public void setFocused(boolean focused) {
        }

        @Override
        public boolean isFocused() {
            return list != null && list.getSelected() == this;
        }
    }
}
