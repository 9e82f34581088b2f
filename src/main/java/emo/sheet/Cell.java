package emo.sheet;

import emo.doors.CellData;

/**
 * The class type of Cell.
 */
public class Cell extends CellData {
    private int value;
    private boolean total;
    private boolean copy;
    private int key;
    private int span;
    private boolean subtotal;
    private int subtotalType;
    private int itemIndex;
    private boolean group;
    private int index;
    private boolean formula;
    private int formulaIndex;
    private Object subtotalFunction;

    public Cell(Object a0) {
    }


    public boolean isTotal() {
        return total;
    }

    public boolean isCopy() {
        return copy;
    }

    public int getSpan() {
        return span;
    }

    public boolean isSubtotal() {
        return subtotal;
    }

    public int getSubtotalType() {
        return subtotalType;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public boolean isGroup() {
        return group;
    }

    public int getIndex() {
        return index;
    }

    public boolean isFormula() {
        return formula;
    }

    public int getFormulaIndex() {
        return formulaIndex;
    }

    public Object getSubtotalFunction() {
        return subtotalFunction;
    }
}
