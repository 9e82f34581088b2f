package app.sheet.formula;

import emo.ss1.cell.ValueHolder;

/**
 * DependentCell of the sheet (app.sheet.formula).
 */
public class DependentCell {
    public boolean marked;
    public Object sheet;
    public int row;
    public int column;
    public ValueHolder next;
    public Object prev;
    public Object A;
    private Object parent;
    private int type;
    private Object result;

    public Object getParent() {
        return parent;
    }

    public int getType() {
        return type;
    }

    public boolean hasFlag(int p0) {
        // GEN
        return false;
    }

    public void setFlag(boolean p0, int p1) {
        // GEN
        
    }

    public void reset() {
        // GEN
        
    }

    public Object getResult() {
        return result;
    }
}
