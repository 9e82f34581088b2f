package app.hyperlink;

import emo.system.AppContext;

/**
 * Class repaint task used by the sheet program.
 */
public class RepaintTask {
    public RepaintTask() {
    }

    public RepaintTask(AppContext appContext) {
    }
}
