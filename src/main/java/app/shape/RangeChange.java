package app.shape;

import emo.doors.CellRange;

/**
 * Class range change used by the sheet program.
 */
public class RangeChange {
    public RangeChange() {
    }

    public RangeChange(SheetTableView sheetTableView, CellRange cellRange, int n) {
    }

    public RangeChange(SheetTableView sheetTableView, boolean flag, int n) {
    }

    public RangeChange(SheetTableView sheetTableView, String stringValue, int n) {
    }
}
