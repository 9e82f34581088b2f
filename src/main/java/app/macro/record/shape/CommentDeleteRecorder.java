package app.macro.record.shape;

import emo.system.AppContext;

/**
 * Class comment delete recorder used by the sheet program.
 */
public class CommentDeleteRecorder {
    public static void recordDelete(AppContext context) {
    }
}
