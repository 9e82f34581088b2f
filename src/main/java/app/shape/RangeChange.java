package app.shape;

import emo.doors.CellRange;
import emo.doors.undo.Change;

/**
 * An undoable change of a table over a range. Made with the table's area before the change
 * (kind 0), it keeps those bounds: undo puts them back on the table and redo the bounds the change
 * left.
 */
public class RangeChange extends Change {
    SheetTableView sheetTableView;
    CellRange area;
    String name;
    /** The area's bounds to put on the table by the next undo or redo (kind 0), else null. */
    private CellRange other;

    public RangeChange() {
    }

    public RangeChange(SheetTableView sheetTableView, CellRange area, int n) {
        this.sheetTableView = sheetTableView;
        this.area = area;
        if (area != null) {
            other = copy(area);
        }
    }

    private static CellRange copy(CellRange r) {
        return new CellRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
    }

    /** Puts the kept bounds on the table and keeps the ones it had. */
    private void swapArea() {
        if (other != null && sheetTableView != null && sheetTableView.getRange() != null) {
            CellRange now = copy(sheetTableView.getRange());
            sheetTableView.setRange(other);
            other = now;
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        swapArea();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        swapArea();
        return true;
    }

    public RangeChange(SheetTableView sheetTableView, boolean styleEnabled, int n) {
        this.sheetTableView = sheetTableView;
    }

    public RangeChange(SheetTableView sheetTableView, String name, int n) {
        this.sheetTableView = sheetTableView;
        this.name = name;
    }
}
