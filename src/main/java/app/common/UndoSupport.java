package app.common;

import app.model.sheet.Workbook;
import emo.doors.undo.ChangeList;
import emo.system.AppContext;

/**
 * Undo support.
 */
public class UndoSupport {

    public static void postEdit(ChangeList changeList, Workbook workbook, String text) {
    }

    public static Object getUndoManager(AppContext appContext) {
        return null;
    }
}
