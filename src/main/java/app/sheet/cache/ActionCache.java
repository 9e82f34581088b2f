/*
 * Two no-op hooks. createMoveChange always returns null, so a move adds no undo change from here,
 * and clearInvalidCacheActions ignores its arguments.
 */
package app.sheet.cache;

import app.clip.paste.CellBlock;
import app.model.sheet.Assistant;

/**
 * ActionCache of the sheet (app.sheet.cache).
 */
public class ActionCache {

    public static emo.doors.undo.Change createMoveChange(CellBlock p0, Assistant p1) {
        return null;
    }

    public static void clearInvalidCacheActions(Object p0, Object p1, Object p2, Object p3, Object p4) {
    }
}
