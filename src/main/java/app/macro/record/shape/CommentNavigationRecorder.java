package app.macro.record.shape;

import emo.system.AppContext;

/**
 * Class comment navigation recorder used by the sheet program.
 */
public class CommentNavigationRecorder {
    public static void recordNext(AppContext context) {
    }

    public static void recordPrevious(AppContext context) {
    }
}
