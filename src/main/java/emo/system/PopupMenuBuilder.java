package emo.system;

import emo.ebeans.EMenuItem;
import emo.ebeans.EPopupMenu;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds and shows a context menu of a kind (the menu of a line, of a shape, of a sheet ...).
 * The command ids of each kind are registered with {@link #register}; their items take their
 * texts and enabled states from the main control's action manager.
 */
public class PopupMenuBuilder {

    private static final Map<Integer, int[]> kinds = new HashMap<Integer, int[]>();

    private final AppContext context;
    private final Object[] args;
    private EPopupMenu menu;

    /** A menu builder of a main control, with the state the menu depends on. */
    public PopupMenuBuilder(Object context, Object... args) {
        this.context = context instanceof AppContext ? (AppContext) context : AppContext.defaultContext;
        this.args = args;
    }

    /** Registers the command ids of a kind of menu. */
    public static void register(int kind, int... ids) {
        kinds.put(kind, ids.clone());
    }

    public Object[] getArgs() {
        return args;
    }

    /** The menu of a kind: an item per registered command. */
    public EPopupMenu build(int kind) {
        menu = new EPopupMenu();
        int[] ids = kinds.get(kind);
        if (ids != null && context != null) {
            for (int id : ids) {
                EMenuItem item = context.actionManager.createItem(id, 0);
                menu.add(item);
            }
        }
        return menu;
    }

    /** Shows the menu of a kind over a component at x, y. */
    public void show(int kind, Component c, int x, int y) {
        build(kind);
        if (c != null && c.isShowing() && menu.getComponentCount() > 0) {
            menu.show(c, x, y);
        }
    }

    /** Shows the menu of the sheet over a view at x, y. */
    public void show(Component view, int x, int y) {
        show(0, view, x, y);
    }

    public EPopupMenu getMenu() {
        return menu;
    }
}
