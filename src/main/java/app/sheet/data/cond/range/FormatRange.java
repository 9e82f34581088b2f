package app.sheet.data.cond.range;

import app.doors.obj.FormatCondition;
import emo.doors.CellRange;

import java.util.Vector;

/**
 * A conditional format rule and the cell ranges of a sheet it applies to.
 */
public class FormatRange {
    /** The ranges (CellRange) the rule applies to. */
    private final Vector areas;
    private final FormatCondition condition;
    /** 0 for ranges of cells; other values for rules of a whole sheet or table. */
    private final int scope;

    public FormatRange(Vector areas, FormatCondition condition, int scope) {
        this.areas = areas != null ? areas : new Vector();
        this.condition = condition;
        this.scope = scope;
    }

    public FormatCondition getCondition() {
        return condition;
    }

    public int getScope() {
        return scope;
    }

    public Vector getAreas() {
        return areas;
    }

    public Vector getRanges() {
        return areas;
    }

    public void addArea(int startRow, int startCol, int endRow, int endCol) {
        areas.add(new CellRange(startRow, startCol, endRow, endCol));
    }

    /** First row of the first range, -1 when there is none. */
    public int getRow() {
        return areas.isEmpty() ? -1 : ((CellRange) areas.get(0)).getStartRow();
    }

    /** First column of the first range, -1 when there is none. */
    public int getCol() {
        return areas.isEmpty() ? -1 : ((CellRange) areas.get(0)).getStartColumn();
    }

    public boolean contains(int row, int col) {
        for (Object o : areas) {
            if (((CellRange) o).contains(row, col)) {
                return true;
            }
        }
        return false;
    }
}
