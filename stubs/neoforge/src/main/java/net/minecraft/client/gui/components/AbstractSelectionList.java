/* Stand-in for Minecraft's AbstractSelectionList, not the real class: a scrolling list of rows with one selected. */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * The scroll wheel and scrollbar dragging are not handled, so only setScrollAmount and
 * ensureVisible move the list; the game's list scrolls by both.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private E selected;

    protected AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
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
        return getX() + width / 2 - getRowWidth() / 2 + 2;
    }

    public int getRowTop(int index) {
        // No header height is added, unlike the game's list, so row 0 starts 4 pixels below the
        // top at zero scroll.
        return getY() + 4 - (int) scrollAmount + index * itemHeight;
    }

    public double getScrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, getMaxScroll()));
    }

    public int getMaxScroll() {
        return Math.max(0, children.size() * itemHeight + 4 - (height - 4));
    }

    /** Scrolls so that the row is inside the list, as the game does for a row chosen by keyboard. */
    public void ensureVisible(E entry) {
        int index = children.indexOf(entry);
        int top = getRowTop(index);
        if (top < getY() + 4) {
            setScrollAmount(scrollAmount - (getY() + 4 - top));
        } else if (top + itemHeight > getBottom() - 4) {
            setScrollAmount(scrollAmount + (top + itemHeight - (getBottom() - 4)));
        }
    }

    protected E getEntryAtPosition(double mouseX, double mouseY) {
        int left = getRowLeft();
        if (mouseX < left || mouseX > left + getRowWidth() || mouseY < getY() || mouseY >= getBottom()) {
            return null;
        }
        int offset = (int) Math.floor(mouseY - getY() - 4 + scrollAmount);
        int index = offset < 0 ? -1 : offset / itemHeight;
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= getX() && mouseY >= getY() && mouseX < getRight() && mouseY < getBottom();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The row that takes the click is not made the list's focused child, as it is in the
        // game's list.
        E entry = getEntryAtPosition(mouseX, mouseY);
        return entry != null && entry.mouseClicked(mouseX, mouseY, button);
    }

    /** Draws the rows inside the list's area. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = getRowLeft();
        for (int index = 0; index < children.size(); index++) {
            int top = getRowTop(index);
            if (top + itemHeight - 4 < getY() || top > getBottom()) {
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
            // Uses the selection, where the game's entry checks the list's focused child.
            return list != null && list.getSelected() == this;
        }
    }
}
