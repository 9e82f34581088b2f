package emo.sheet;

/**
 * The class type of SheetCell.
 */
public class SheetCell {
    private short[] attributes;
    private Object nullValue;

    public SheetCell(Object a0, int a1) {
        this.nullValue = a0;
    }


    public short[] getAttributes() {
        return attributes;
    }

    public void setAttribute(int n1, int n2) {
    }
}
