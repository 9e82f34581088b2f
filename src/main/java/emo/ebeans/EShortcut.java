package emo.ebeans;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

/**
 * The keyboard shortcuts of the program: values bound to shortcut keys (such as the colours of
 * the colour keys), the states of shortcut commands, and the active window the keys go to.
 */
public final class EShortcut {

    /** The window that has the keyboard focus, or null. */
    public static volatile Window activeWindow;

    private static final Map<Integer, Object> values = new HashMap<Integer, Object>();
    private static final Map<Integer, Integer> states = new HashMap<Integer, Integer>();

    static {
        if (!java.awt.GraphicsEnvironment.isHeadless()) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("activeWindow",
                    e -> activeWindow = (Window) e.getNewValue());
            // a window made active before this class was loaded
            activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        }
    }

    private EShortcut() {
    }

    /** Binds a value to a shortcut key. */
    public static void bind(int key, Object value) {
        values.put(key, value);
    }

    /** The value bound to a shortcut key, or null. */
    public static Object checkObject(Object owner, int key, Object dflt) {
        Object v = values.get(key);
        return v != null ? v : dflt;
    }

    /** Sets the state of a shortcut command: 0 free, other values busy or off. */
    public static void setState(int id, int state) {
        states.put(id, state);
    }

    /** The state of a shortcut command for a sheet: 0 when it may run. */
    public static int checkState(Object sheet, int id) {
        Integer s = states.get(id);
        return s == null ? 0 : s;
    }
}
