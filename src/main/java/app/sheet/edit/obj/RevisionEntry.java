package app.sheet.edit.obj;

import app.model.sheet.CellAttributes;
import app.model.sheet.Workbook;
import emo.doors.CellRange;

/**
 * One tracked change of a cell: the action, the sheet, the value before and after, and the cell.
 */
public class RevisionEntry implements CellAttributes {
    private final String action;
    private final String sheetName;
    private final Object oldValue;
    private final Object newValue;
    private final int row;
    private final int column;
    private final Workbook book;
    private CellRange range;
    private boolean handled;
    private boolean accepted = true;

    public RevisionEntry(String action, String sheetName, Object oldValue, Object newValue, int row, int column,
            Workbook book) {
        this.action = action;
        this.sheetName = sheetName;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.row = row;
        this.column = column;
        this.book = book;
        this.range = new CellRange(row, column, row, column);
    }

    @Override
    public String getAction() {
        return action;
    }

    public String getSheetName() {
        return sheetName;
    }

    @Override
    public int getSheetIndex() {
        return book == null || sheetName == null ? -1 : book.getSheetIndex(sheetName);
    }

    @Override
    public CellRange getRange() {
        return range;
    }

    @Override
    public void setRange(CellRange range) {
        this.range = range;
    }

    @Override
    public CellRange getSourceRange() {
        return range;
    }

    public Object getPreviousValue() {
        return oldValue;
    }

    public Object getEnteredValue() {
        return newValue;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public Workbook getBook() {
        return book;
    }

    @Override
    public boolean isHandled() {
        return handled;
    }

    @Override
    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    @Override
    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    @Override
    public boolean isRejected() {
        return handled && !accepted;
    }
}
