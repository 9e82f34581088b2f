package emo.sheet;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;

/**
 * The class type of SheetAction.
 */
public class SheetAction {
    private boolean copy;
    private Object[] targetRanges;
    private Object parameter;
    private int type;
    private Object[] targetSheets;
    private CellRange[] sourceRanges;
    private SheetModel[] sourceSheets;

    public boolean isCopy() {
        return copy;
    }

    public Object[] getTargetRanges() {
        return targetRanges;
    }

    public Object getParameter() {
        return parameter;
    }

    public int getType() {
        return type;
    }

    public Object[] getTargetSheets() {
        return targetSheets;
    }

    public CellRange[] getSourceRanges() {
        return sourceRanges;
    }

    public SheetModel[] getSourceSheets() {
        return sourceSheets;
    }
}
