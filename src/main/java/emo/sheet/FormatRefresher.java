package emo.sheet;

import emo.system.AppContext;

/**
 * Repaints the views of a document after its number formats changed.
 */
public final class FormatRefresher {


    private FormatRefresher() {
    }

    public static void refresh(Object handle) {
        if (handle instanceof AppContext && ((AppContext) handle).getMainFrame() != null) {
            ((AppContext) handle).getMainFrame().repaint();
        } else if (handle instanceof java.awt.Component) {
            ((java.awt.Component) handle).repaint();
        }
    }
}
