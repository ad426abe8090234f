/* Stand-in for Minecraft's Component (class_2561), not the real class: only what CONTROL Keybind calls. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A piece of text: literal or translatable, with appended siblings. Translated when read with {@link #getString()}. */
public interface class_2561 {
    /** literal(text) */
    static Mutable method_43470(String text) {
        return new Mutable(new Literal(text));
    }

    /** translatable(key) */
    static Mutable method_43471(String key) {
        return new Mutable(new class_2588(key, new Object[0]));
    }

    /** translatable(key, args) */
    static Mutable method_43469(String key, Object... args) {
        return new Mutable(new class_2588(key, args));
    }

    /** getContents() */
    Contents method_10851();

    List<class_2561> siblings();

    /** The text as shown: the contents, then each sibling. */
    default String getString() {
        StringBuilder text = new StringBuilder(method_10851().text());
        for (class_2561 sibling : siblings()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    /** What a component holds before its siblings (Minecraft's ComponentContents; plain name, the mod does not name it). */
    interface Contents {
        String text();
    }

    /** Literal contents. */
    record Literal(String text) implements Contents {
    }

    /** The component the factories return (Minecraft's MutableComponent; plain name, the mod does not name it). */
    final class Mutable implements class_2561 {
        private final Contents contents;
        private final List<class_2561> siblings = new ArrayList<>();

        Mutable(Contents contents) {
            this.contents = contents;
        }

        @Override
        public Contents method_10851() {
            return contents;
        }

        @Override
        public List<class_2561> siblings() {
            return siblings;
        }

        /** append(String) */
        public Mutable method_27693(String text) {
            return method_10852(method_43470(text));
        }

        /** append(Component) */
        public Mutable method_10852(class_2561 sibling) {
            siblings.add(sibling);
            return this;
        }

        @Override
        public String toString() {
            // Gives the shown text, where Minecraft's toString gives a debug form of contents and
            // siblings.
            return getString();
        }
    }
}
