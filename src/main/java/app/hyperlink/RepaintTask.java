package app.hyperlink;

import emo.system.AppContext;

/**
 * Class repaint task used by the sheet program.
 */
public class RepaintTask implements Runnable {
    AppContext appContext;

    public RepaintTask() {
    }

    public RepaintTask(AppContext appContext) {
        this.appContext = appContext;
    }

    /** Repaints the active view of the application. */
    @Override
    public void run() {
        Object view = appContext == null ? null : appContext.getActiveView();
        if (view instanceof java.awt.Component) {
            ((java.awt.Component) view).repaint();
        }
    }
}
