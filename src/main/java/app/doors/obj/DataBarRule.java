/*
 * Holds a data-bar conditional-format rule on top of the base rule and converts it to and from the
 * flat attribute record. The record constructor reads six slots after the base ones, and
 * toAttributes writes them back in the same order, so the two must change together. The upper
 * bound's value has no field of its own. It lives in the base rule's formula 2, so it travels in
 * base slot 4 and counts in getKey and equals.
 */
package app.doors.obj;

import app.model.sheet.Workbook;
import emo.doors.CellData;

import java.awt.Color;

/**
 * A data-bar rule: the lower and upper bounds of the bar (each a kind and a value; kind 5 is the
 * automatic minimum/maximum), the look of positive bars and of negative bars. The upper bound's
 * value is kept in formula 2.
 */
public class DataBarRule extends FormatCondition {

    private int lowerKind;
    private Object lowerValue;
    private int upperKind;
    /** Positive bars: direction, fill type, fill colour, border type, border colour, axis... */
    private Object[] barAppearance = new Object[0];
    private Object[] negativeAppearance = new Object[0];
    /**
     * Anchor flag for formula 2, stored and returned exactly as given; unlike the base rule's
     * anchors it is not masked to one bit.
     */
    private int barFormula2Anchor;

    public DataBarRule(Workbook book) {
        super(book);
    }

    public DataBarRule(CellData data, int id, Object[] attrs) {
        super(data, id, attrs);
        // Own slots start right after the base slots: i lower kind, i+1 lower value, i+2 upper
        // kind, i+3 and i+4 the two appearance arrays, i+5 the anchor; missing or non-number int
        // slots read as 0.
        int i = BASE_SLOTS;
        lowerKind = intAt(attrs, i, 0);
        lowerValue = at(attrs, i + 1);
        upperKind = intAt(attrs, i + 2, 0);
        Object bar = at(attrs, i + 3);
        // A slot holding anything but an Object[], null included, gives an empty appearance, so
        // the appearance getters never return null.
        barAppearance = bar instanceof Object[] ? (Object[]) bar : new Object[0];
        Object neg = at(attrs, i + 4);
        negativeAppearance = neg instanceof Object[] ? (Object[]) neg : new Object[0];
        barFormula2Anchor = intAt(attrs, i + 5, 0);
    }

    @Override
    protected int getStoredKind() {
        // Written into slot 8 by the base toAttributes, which marks the record as a data bar.
        return 2;
    }

    @Override
    public Object[] toAttributes() {
        Object[] base = super.toAttributes();
        // Only the first BASE_SLOTS of the base array are kept, and the six appended slots mirror
        // the record constructor's order; the appearance arrays are cloned so the record and the
        // rule never share an array.
        Object[] all = new Object[BASE_SLOTS + 6];
        System.arraycopy(base, 0, all, 0, BASE_SLOTS);
        all[BASE_SLOTS] = lowerKind;
        all[BASE_SLOTS + 1] = lowerValue;
        all[BASE_SLOTS + 2] = upperKind;
        all[BASE_SLOTS + 3] = barAppearance.clone();
        all[BASE_SLOTS + 4] = negativeAppearance.clone();
        all[BASE_SLOTS + 5] = barFormula2Anchor;
        return all;
    }

    public void setLowerBound(int kind, Object value) {
        this.lowerKind = kind;
        this.lowerValue = value;
    }

    public int getLowerKind() {
        return lowerKind;
    }

    public Object getLowerValue() {
        return lowerValue;
    }

    public void setUpperBound(int kind, Object value) {
        this.upperKind = kind;
        // The value goes into the base rule's formula 2, which getUpperValue reads back.
        setFormula2(value);
    }

    public int getUpperKind() {
        return upperKind;
    }

    public Object getUpperValue() {
        return getFormula2();
    }

    /** Sets the look of positive bars, in the order the callers pass it. */
    public void setBarAppearance(int direction, int fillType, Object fillColor, int borderType, Object borderColor,
            int axisPosition, Object axisColor, boolean showValue, Object gradient, boolean showBorder, int length,
            Object extra) {
        // The array index is the parameter position: 0 direction, 1 fill type, 2 fill colour and
        // so on through 11 extra.
        barAppearance = new Object[] {direction, fillType, fillColor, borderType, borderColor, axisPosition,
                axisColor, showValue, gradient, showBorder, length, extra};
    }

    public Object[] getBarAppearance() {
        // A shallow copy: replacing entries in the returned array leaves the rule unchanged, but
        // the colour objects inside are shared.
        return barAppearance.clone();
    }

    public void setNegativeBarAppearance(Color fillColor, boolean sameFill, Object borderColor, boolean sameBorder,
            int axisPosition, Color axisColor) {
        negativeAppearance = new Object[] {fillColor, sameFill, borderColor, sameBorder, axisPosition, axisColor};
    }

    public Object[] getNegativeBarAppearance() {
        return negativeAppearance.clone();
    }

    public int getBarFormula2Anchor() {
        return barFormula2Anchor;
    }

    public void setBarFormula2Anchor(int anchor) {
        this.barFormula2Anchor = anchor;
    }
}
