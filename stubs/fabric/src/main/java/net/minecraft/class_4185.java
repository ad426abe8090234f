/* Stand-in for Minecraft's Button (class_4185), not the real class: only what CONTROL Keybind calls. */
package net.minecraft;

import static org.lwjgl.glfw.GLFW.*;

/** A button that runs its action when clicked, or when Enter or Space is pressed while it has focus. */
public class class_4185 extends AbstractWidget {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder(message, onPress) */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        if (!field_22763 || !visible || (key != GLFW_KEY_ENTER && key != GLFW_KEY_SPACE && key != GLFW_KEY_KP_ENTER)) {
            return false;
        }
        // No click sound plays here; the real button plays one before running its action.
        onPress();
        return true;
    }

    /** What a button does when pressed (OnPress). */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Builds a button (Builder): 150x20 at 0,0 unless told otherwise. */
    public static final class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds(x, y, width, height) */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build() */
        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
