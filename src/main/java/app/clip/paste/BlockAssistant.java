package app.clip.paste;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.system.AppContext;

/**
 * A cell block as the drag code reads it: the same block as {@link CellBlock}, with its span also
 * given by {@link #getColSpan()}.
 */
public class BlockAssistant extends CellBlock {

    private static final long serialVersionUID = 1L;

    public BlockAssistant() {
    }

    public BlockAssistant(Workbook book, SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
        super(book, sheet, startRow, startCol, endRow, endCol);
    }

    public BlockAssistant(AppContext context, Workbook book, SheetModel sheet, emo.doors.CellRange[][] ranges, boolean multi) {
        super(context, book, sheet, ranges, multi);
    }
}
