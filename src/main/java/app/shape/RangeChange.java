package app.shape;

import emo.doors.CellRange;
import emo.doors.undo.Change;

/**
 * Class range change used by the sheet program.
 */
public class RangeChange extends Change {
    SheetTableView sheetTableView;
    CellRange area;
    String name;

    public RangeChange() {
    }

    public RangeChange(SheetTableView sheetTableView, CellRange area, int n) {
        this.sheetTableView = sheetTableView;
        this.area = area;
    }

    public RangeChange(SheetTableView sheetTableView, boolean styleEnabled, int n) {
        this.sheetTableView = sheetTableView;
    }

    public RangeChange(SheetTableView sheetTableView, String name, int n) {
        this.sheetTableView = sheetTableView;
        this.name = name;
    }
}
