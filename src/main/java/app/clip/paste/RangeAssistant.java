package app.clip.paste;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.system.AppContext;

/**
 * A cell block as the paste-with-options code reads it: the same block as {@link CellBlock}; the
 * drag code takes it as a {@link BlockAssistant} (a paste link drags the clip into it).
 */
public class RangeAssistant extends BlockAssistant {

    private static final long serialVersionUID = 1L;

    public RangeAssistant() {
    }

    public RangeAssistant(Workbook book, SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
        super(book, sheet, startRow, startCol, endRow, endCol);
    }

    public RangeAssistant(AppContext context, Workbook book, SheetModel sheet, emo.doors.CellRange[][] ranges, boolean multi) {
        super(context, book, sheet, ranges, multi);
    }
}
