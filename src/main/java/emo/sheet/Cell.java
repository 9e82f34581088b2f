package emo.sheet;

import emo.doors.CellData;

/**
 * A cell holding a plain value. In a pivot table it also says what the cell stands for: a
 * total or subtotal (and its type and function), a group, an item, a copied or formula cell, and
 * the span and index it takes.
 */
public class Cell extends CellData implements b.core.sheet.CellData {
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
    private int subtotalFunction;

    /** A cell holding a plain value (a number, a text, a boolean) with the default style. */
    public Cell(Object value) {
        setValue(value);
    }

    /**
     * A copy of this cell for another cell table ({@code toData} with {@code toOptions}); the value,
     * the style and what the cell stands for in a pivot table are kept.
     */
    public Cell clone(CellData fromData, int fromOptions, CellData toData, int toOptions, int flags) {
        Cell c = new Cell(getValue());
        c.setStyleIndex(getStyleIndex());
        c.total = total;
        c.copy = copy;
        c.key = key;
        c.span = span;
        c.subtotal = subtotal;
        c.subtotalType = subtotalType;
        c.itemIndex = itemIndex;
        c.group = group;
        c.index = index;
        c.formula = formula;
        c.formulaIndex = formulaIndex;
        c.subtotalFunction = subtotalFunction;
        return c;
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

    public int getSubtotalFunction() {
        return subtotalFunction;
    }

    /** Sets what the cell stands for in a pivot layout (the layout's header nodes use it). */
    protected void setPivotState(int key, int span, int itemIndex, boolean total, boolean subtotal,
            int subtotalType, boolean copy) {
        this.key = key;
        this.span = span;
        this.itemIndex = itemIndex;
        this.total = total;
        this.subtotal = subtotal;
        this.subtotalType = subtotalType;
        this.copy = copy;
        this.subtotalFunction = subtotalType;
    }

    /** Sets how many positions of the layout the cell covers. */
    protected void setSpan(int span) {
        this.span = span;
    }
}
