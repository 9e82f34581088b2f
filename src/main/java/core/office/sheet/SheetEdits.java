package core.office.sheet;

import app.model.sheet.SheetModel;
import emo.doors.undo.UndoableChange;
import emo.sheet.SheetTable;
import java.util.Vector;

/**
 * Edits of a workbook that are not changes of cells (selection and the like).
 */
public final class SheetEdits {

    private SheetEdits() {
    }

    /** An edit that puts back the active sheet, the selection and the active cell of the book. */
    public static UndoableChange createSelectionEdit(SheetTable book, int kind) {
        return new SelectionEdit(book);
    }

    private static final class SelectionEdit extends UndoableChange {
        private final SheetTable book;
        private final SheetModel sheet;
        private final Vector ranges;
        private final int row;
        private final int column;

        SelectionEdit(SheetTable book) {
            this.book = book;
            this.sheet = book.getCurrent();
            this.ranges = sheet != null && sheet.getSelectedRanges() != null ? new Vector(sheet.getSelectedRanges()) : null;
            this.row = sheet != null ? sheet.getActiveRow() : 0;
            this.column = sheet != null ? sheet.getActiveColumn() : 0;
        }

        private void restore() {
            if (sheet != null) {
                if (ranges != null) {
                    sheet.setSelectedRanges(new Vector(ranges), false);
                }
                sheet.setActiveCell(row, column);
            }
        }

        public boolean undo() {
            boolean done = super.undo();
            restore();
            return done;
        }

        public boolean redo() {
            boolean done = super.redo();
            restore();
            return done;
        }
    }
}
