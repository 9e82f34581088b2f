package app.shape;

import emo.doors.CellRange;
import emo.doors.undo.Change;

/**
 * Class range change used by the sheet program.
 */
public class RangeChange extends Change {
    SheetTableView sheetTableView;
    CellRange cellRange;
    String stringValue;

    public RangeChange() {
    }

    public RangeChange(SheetTableView sheetTableView, CellRange cellRange, int n) {
        this.sheetTableView = sheetTableView;
        this.cellRange = cellRange;
    }

    public RangeChange(SheetTableView sheetTableView, boolean flag, int n) {
        this.sheetTableView = sheetTableView;
    }

    public RangeChange(SheetTableView sheetTableView, String stringValue, int n) {
        this.sheetTableView = sheetTableView;
        this.stringValue = stringValue;
    }
}
