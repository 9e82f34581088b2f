package app.macro.record.shape;

import emo.system.AppContext;

/**
 * Class comment recorder used by the sheet program.
 */
public class CommentRecorder {
    public static void recordShow(AppContext context, boolean commentVisibleFlag) {
    }

    public static void recordInsert(AppContext context) {
    }

    public static void recordEdit(AppContext context) {
    }
}
