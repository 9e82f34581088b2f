package core.office.sheet.refresh;

import emo.system.AppContext;

import java.awt.Component;

/**
 * Repaints the windows of the program after changes that touch many cells or sheets at once.
 */
public class SheetRefresher {

    private SheetRefresher() {
    }

    /** Repaints the main window of one program context. */
    public static void refresh(AppContext context) {
        if (context == null) {
            return;
        }
        Object frame = context.getFrame();
        if (frame instanceof Component) {
            ((Component) frame).repaint();
        }
    }

    /** Repaints the main windows of all open program contexts. */
    public static void refreshAll() {
        Object[] contexts = AppContext.allContexts.toArray();
        for (Object context : contexts) {
            refresh((AppContext) context);
        }
    }
}
