/* Stand-in for Minecraft's MutableComponent, not the real class: contents plus appended siblings. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public final class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String toString() {
        // This gives the plain text, unlike Minecraft, whose toString gives a debug form.
        return getString();
    }
}
