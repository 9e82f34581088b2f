/*
 * Holds one sheet action's parts: source and target sheets and ranges, a copy flag, a type code
 * and a free parameter. The class sets none of its fields itself and offers only getters.
 */
package emo.sheet;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;

/**
 * The sheet action of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SheetAction {
    private boolean copy;
    private CellRange[] targetRanges;
    private Object parameter;
    private int type;
    private SheetModel[] targetSheets;
    private CellRange[] sourceRanges;
    private SheetModel[] sourceSheets;

    public boolean isCopy() {
        return copy;
    }

    public CellRange[] getTargetRanges() {
        return targetRanges;
    }

    public Object getParameter() {
        return parameter;
    }

    public int getType() {
        return type;
    }

    /**
     * The getters return the array fields themselves, not copies, so a caller's change to an
     * element changes what this action holds.
     */
    public SheetModel[] getTargetSheets() {
        return targetSheets;
    }

    public CellRange[] getSourceRanges() {
        return sourceRanges;
    }

    public SheetModel[] getSourceSheets() {
        return sourceSheets;
    }
}
