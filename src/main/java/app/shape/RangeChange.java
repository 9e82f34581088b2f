package app.shape;

import emo.doors.CellRange;
import emo.doors.undo.Change;

/**
 * An undoable change of a table over a range. Made with the table's area before the change
 * (kind 0), it keeps those bounds: undo puts them back on the table and redo the bounds the change
 * left. The other kinds keep the value the table had before the change in the same way: 1 the
 * header row flag, 2 the total row flag, 3 the name, 4 the banded style flag and 5 whether the
 * table had its filter range (hasData).
 */
public class RangeChange extends Change {
    SheetTableView sheetTableView;
    CellRange area;
    String name;
    /** The area's bounds to put on the table by the next undo or redo (kind 0), else null. */
    private CellRange other;
    /** The kind of value kept (see the class comment). */
    private int kind;
    /** The flag to put on the table by the next undo or redo (kinds 1, 2, 4 and 5). */
    private boolean flag;
    /** A copy of the filter range the table had when kind 5 dropped it, whose undo puts it back. */
    private Change dropped;

    public RangeChange() {
    }

    public RangeChange(SheetTableView sheetTableView, CellRange area, int n) {
        this.sheetTableView = sheetTableView;
        this.area = area;
        this.kind = n;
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

    /** Puts the kept value of the change's kind on the table and keeps the one it had. */
    private void swap() {
        SheetTableView t = sheetTableView;
        if (t == null) {
            return;
        }
        boolean now;
        switch (kind) {
            case 0:
                swapArea();
                break;
            case 1:
                now = t.headerRow;
                t.headerRow = flag;
                flag = now;
                t.view.notifyChange(2L);
                break;
            case 2:
                now = t.totalRow;
                t.totalRow = flag;
                flag = now;
                t.view.notifyChange(2L);
                break;
            case 3:
                String current = t.getName();
                if (name != null && current != null) {
                    if (t.shapeList != null) {
                        t.shapeList.rename(current, name);
                    }
                    t.setName(name);
                    name = current;
                    t.view.getWorkbook().refreshNames();
                }
                break;
            case 4:
                now = t.styleEnabled;
                t.styleEnabled = flag;
                flag = now;
                t.view.notifyChange(4194304L);
                break;
            case 5:
                // the filter range comes and goes with the header style (applyHeaderStyle builds
                // it while the header row is on, removeHeaderStyle drops it); the range dropped
                // comes back with its rules and hides its rows again
                now = t.hasData();
                if (flag && !now) {
                    t.applyHeaderStyle();
                    if (dropped != null && dropped.undo()) {
                        t.getDataRange().getAutoFilter().applySelection(t.view, t, t.getDataRange());
                    }
                } else if (!flag && now) {
                    dropped = keep(t, 5);
                    t.removeHeaderStyle();
                }
                flag = now;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        swap();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        swap();
        return true;
    }

    public RangeChange(SheetTableView sheetTableView, boolean styleEnabled, int n) {
        this.sheetTableView = sheetTableView;
        this.kind = n;
        this.flag = styleEnabled;
        dropped = styleEnabled ? keep(sheetTableView, n) : null;
    }

    /** For kind 5, a copy of the table's filter range, whose undo puts it back on the table. */
    private static Change keep(SheetTableView t, int kind) {
        return kind == 5 && t.getDataRange() != null
                ? new app.sheet.edit.action.RangeAction((app.sheet.edit.obj.DocRange) ((emo.doors.Copyable) t.getDataRange()).clone(), t) : null;
    }

    public RangeChange(SheetTableView sheetTableView, String name, int n) {
        this.sheetTableView = sheetTableView;
        this.name = name;
        this.kind = n;
    }
}
