package app.sheet.edit.action;

import app.model.sheet.Workbook;
import emo.doors.undo.Change;

/**
 * PrintAction of the sheet (app.sheet.edit.action).
 */
public class PrintAction extends Change {
    private Object names;
    private Object context;
    private Workbook workbook;

    public PrintAction(Workbook workbook) {
        this.workbook = workbook;
    }

    public PrintAction(Object context, Object names) {
        this.context = context;
        this.names = names;
    }
}
