package app.clip.paste;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.system.AppContext;

/**
 * A cell block as the sheet-paste code reads it: the same block as {@link CellBlock}, with the size
 * of the whole area it repeats over ({@link #areaRowCount} x {@link #areaColumnCount}).
 */
public class PasteAssistant extends CellBlock {

    private static final long serialVersionUID = 1L;

    public int areaRowCount;
    public int areaColumnCount;

    public PasteAssistant() {
    }

    public PasteAssistant(Workbook book, SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
        super(book, sheet, startRow, startCol, endRow, endCol);
        areaRowCount = rowCount;
        areaColumnCount = columnCount;
    }

    public PasteAssistant(AppContext context, Workbook book, SheetModel sheet, emo.doors.CellRange[][] ranges, boolean multi) {
        super(context, book, sheet, ranges, multi);
        areaRowCount = rowCount;
        areaColumnCount = columnCount;
    }
}
