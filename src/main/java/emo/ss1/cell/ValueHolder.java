package emo.ss1.cell;

import app.model.sheet.Formula;
import emo.doors.value.CellValue;

/**
 * The class type of ValueHolder.
 */
public class ValueHolder extends Formula {
    public ValueHolder next;
    public Object prev;
    public Object sheet;
    public int row;
    public int column;
    private int type;
    private boolean value;
    private CellValue[] tokens;
    private int kind;
    private Object parent;
    private Object data;
    private CellValue[] values;
    private Object result;
    private CellValue[] tokensCopy;

    public ValueHolder(int a0) {
    }

    public ValueHolder() {
    }


    public Object getParent() {
        return parent;
    }

    public void reset() {
    }

    public CellValue[] getTokensCopy() {
        return tokensCopy;
    }
}
