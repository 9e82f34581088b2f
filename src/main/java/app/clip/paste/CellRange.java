package app.clip.paste;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.system.AppContext;

/**
 * A cell block as the shape-transform code reads it (row, column, rowCount, columnCount): the same
 * block as {@link CellBlock}.
 */
public class CellRange extends CellBlock {

    private static final long serialVersionUID = 1L;

    public CellRange() {
    }

    public CellRange(Workbook book, SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
        super(book, sheet, startRow, startCol, endRow, endCol);
    }

    public CellRange(AppContext context, Workbook book, SheetModel sheet, emo.doors.CellRange[][] ranges, boolean multi) {
        super(context, book, sheet, ranges, multi);
    }
}
