/* Stand-in for Minecraft's ObjectSelectionList, not the real class: a selection list whose rows narrate their text. */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractSelectionList<E> {
    protected ObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        super(minecraft, width, height, y0, y1, itemHeight);
    }

    public abstract static class Entry<E extends Entry<E>> extends AbstractSelectionList.Entry<E> {
        /** What the row says (read by narration, and by the console's show). */
        public abstract Component getNarration();
    }
}
