package emo.ebeans;

import java.awt.Component;

import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * The menu selection of the program, over Swing's menu selection manager: the open popup menus
 * and clearing them.
 */
public final class EMenuSelectionManager {

    private static final EMenuSelectionManager INSTANCE = new EMenuSelectionManager();

    private EMenuSelectionManager() {
    }

    public static EMenuSelectionManager manager() {
        return INSTANCE;
    }

    public static EMenuSelectionManager defaultManager() {
        return INSTANCE;
    }

    /** The first open menu element, or null when no menu is open. */
    public MenuElement getFirstPopup() {
        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        return path.length == 0 ? null : path[0];
    }

    /** True when the mouse may enter another component: no menu is open. */
    public boolean canEnter(Object target) {
        return getFirstPopup() == null;
    }

    public void clearSelectedPath() {
        MenuSelectionManager.defaultManager().clearSelectedPath();
    }

    /** Closes every open menu. */
    public static void clearPath() {
        INSTANCE.clearSelectedPath();
    }

    /** Closes the open menus before an event goes to a component. */
    public static void clearPath(Component target, int kind) {
        clearPath();
    }
}
