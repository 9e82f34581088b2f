package emo.ss1.cell;

import app.doors.obj.LinkCell;
import emo.doors.value.CellValue;
import java.util.Collection;

/**
 * The class type of ValueHolder.
 */
public class ValueHolder {
    public ValueHolder next;
    public Object prev;
    public Object sheet;
    public int row;
    public int column;
    private int type;
    private LinkCell value;
    private CellValue[] tokens;
    private int kind;
    private Object parent;
    private Object data;
    private Collection values;
    private Object result;

    public ValueHolder(int a0) {
    }


    public void setFlag(boolean flag, int n) {
    }

    public boolean hasFlag(int n) {
        return false;
    }

    public int getType() {
        return type;
    }

    public void setTokens(CellValue[] cellValues) {
        this.tokens = cellValues;
    }

    public LinkCell getValue() {
        return value;
    }

    public CellValue[] getTokens() {
        return tokens;
    }

    public int getKind() {
        return kind;
    }

    public Object getParent() {
        return parent;
    }

    public void reset() {
    }

    public void setKind(int n) {
        this.kind = n;
    }

    public LinkCell getValue(boolean flag) {
        return null;
    }

    public byte[] toBytes() {
        return null;
    }

    public Object getData() {
        return data;
    }

    public Collection getValues() {
        return values;
    }

    public Object getResult() {
        return result;
    }
}
