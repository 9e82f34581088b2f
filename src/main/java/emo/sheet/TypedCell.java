package emo.sheet;

/**
 * The class type of TypedCell.
 */
public class TypedCell {
    public TypedCell(Object a0, int a1) {
    }
}
