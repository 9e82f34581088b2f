package app.hyperlink;

import emo.system.AppContext;

/**
 * A task, run later on the event thread, that repaints the active view of the application after
 * its links changed.
 */
public class RepaintTask implements Runnable {
    private AppContext context;

    public RepaintTask() {
    }

    public RepaintTask(AppContext context) {
        this.context = context;
    }

    @Override
    public void run() {
        Object view = context == null ? null : context.getActiveView();
        if (view instanceof java.awt.Component) {
            ((java.awt.Component) view).repaint();
        }
    }
}
