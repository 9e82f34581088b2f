package emo.sheet;

/**
 * The class type of TypedCell.
 */
public class TypedCell {
    private Object value;
    private int type;
    public TypedCell(Object a0, int a1) {
        this.value = a0;
        this.type = a1;
    }
}
