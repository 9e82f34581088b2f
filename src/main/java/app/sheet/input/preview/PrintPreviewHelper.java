package app.sheet.input.preview;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.file.print.PrintSettings;

/**
 * PrintPreviewHelper of the sheet (app.sheet.input.preview).
 */
public class PrintPreviewHelper {
    private Object p1;
    private Workbook workbook;

    public PrintPreviewHelper(Workbook workbook, Object p1) {
        this.workbook = workbook;
        this.p1 = p1;
    }

    public static Object pageSuffix(int p0) {
        return null;
    }

    public void applySettings(SheetModel p0, PrintSettings p1) {
    }

    public Object openDialog(Object p0, boolean p1) {
        return null;
    }

    public void applyFitToPage(Object p0, boolean p1) {
    }

    public void applyNormalScale(Object p0, boolean p1) {
    }
}
