package app.sheet.input.border;

import app.model.sheet.Workbook;

/**
 * SheetDisplayDialog of the sheet (app.sheet.input.border).
 */
public class SheetDisplayDialog {
    private Object p1;
    private Workbook book;

    public SheetDisplayDialog(Workbook book, Object p1) {
        this.book = book;
        this.p1 = p1;
    }

    public void showDialog(Object p0, boolean p1) {
    }
}
