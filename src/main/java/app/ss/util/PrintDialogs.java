package app.ss.util;

import app.input.SheetView;
import emo.doors.DocumentModel;

/**
 * Class print dialogs used by the sheet program.
 */
public class PrintDialogs {
    public static void show(Object frame, SheetView activeView, DocumentModel model, int n, int n2, boolean flag) {
    }
}
