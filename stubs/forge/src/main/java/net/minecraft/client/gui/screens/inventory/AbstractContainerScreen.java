/* Stand-in for Minecraft's AbstractContainerScreen, not the real class: a container's slots and the slot under the mouse. */
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (f_96543_ - imageWidth) / 2;
        topPos = (f_96544_ - imageHeight) / 2;
    }

    public T getMenu() {
        return menu;
    }

    public Slot getSlotUnderMouse() {
        return hoveredSlot;
    }

    /** Draws the labels and, over the slot under the mouse, the name of its item. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = findSlot(mouseX, mouseY);
        renderLabels(graphics, mouseX, mouseY);
        if (hoveredSlot != null && hoveredSlot.hasItem()) {
            // Only the name as plain text; the real screen draws the full tooltip.
            graphics.drawString(font, hoveredSlot.m_7993_().getHoverName(), mouseX + 12, mouseY - 12, 0xFFFFFF);
        }
    }

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, leftPos + titleLabelX, topPos + titleLabelY, 0x404040);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        hoveredSlot = findSlot(mouseX, mouseY);
    }

    /** A click on a slot only points at it here: the stand-in moves no items. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        hoveredSlot = findSlot(mouseX, mouseY);
        return hoveredSlot != null;
    }

    /** Escape or the inventory key closes the container. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (minecraft.options.keyInventory.isActiveAndMatches(InputConstants.m_84827_(keyCode, scanCode))) {
            onClose();
            return true;
        }
        // Hotbar number keys and the drop key do nothing here.
        return false;
    }

    /** Where the middle of the slot is on the screen. */
    public int[] slotCenter(Slot slot) {
        return new int[] {leftPos + slot.x + 8, topPos + slot.y + 8};
    }

    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos;
            double y = mouseY - topPos;
            // Inactive slots count here; the real screen skips them.
            if (x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
