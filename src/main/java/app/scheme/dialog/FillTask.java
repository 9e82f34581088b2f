package app.scheme.dialog;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import java.util.Vector;

/**
 * Class fill task used by the sheet program.
 */
public class FillTask {
    Workbook book;
    SheetModel sheet;
    Vector vector;

    public FillTask() {
    }

    public FillTask(Workbook book, SheetModel sheet, Vector vector) {
        this.book = book;
        this.sheet = sheet;
        this.vector = vector;
    }
}
