/*
 * Holds a two- or three-point colour-scale rule on top of the base rule and converts it to and
 * from the flat attribute record. The maximum point reuses the base rule's category and formula 1,
 * and the middle point's value reuses formula 2. So those values are saved in base slots and count
 * in getKey and equals, while the minimum value and the three colours sit in the eight appended
 * slots. The record constructor and toAttributes must keep the same slot order.
 */
package app.doors.obj;

import app.model.sheet.Formula;
import app.model.sheet.Workbook;
import emo.doors.CellData;

import java.awt.Color;

/**
 * A colour-scale rule: two or three points (minimum, middle, maximum), each with a kind (lowest
 * value, number, percent, formula, percentile), a value and a colour. The maximum point uses
 * the base rule's kind, operator and operand 1; the middle point uses operand 2 (formula 2);
 * the minimum point's value is formula 3 (the extra formula). Rule type 0 has two points, 1
 * three.
 */
public class Field2 extends FormatCondition {

    private int minKind;
    private int minOperator;
    private Object formula3;
    private Color minColor;
    private int midKind;
    private Color midColor;
    private Color maxColor;
    /** Bit 0: formula 2 anchored, bit 1: formula 3 anchored. */
    private int scaleAnchors;

    public Field2(Workbook book) {
        super(book);
    }

    public Field2(CellData data, int id, Object[] attrs) {
        super(data, id, attrs);
        int i = BASE_SLOTS;
        // Own slots after the base ones: min kind, min operator, formula 3, min colour, mid kind,
        // mid colour, max colour and anchor bits; missing int slots read as 0 and missing colours
        // as null, while a colour slot holding a non-Color throws ClassCastException.
        minKind = intAt(attrs, i, 0);
        minOperator = intAt(attrs, i + 1, 0);
        formula3 = at(attrs, i + 2);
        minColor = (Color) at(attrs, i + 3);
        midKind = intAt(attrs, i + 4, 0);
        midColor = (Color) at(attrs, i + 5);
        maxColor = (Color) at(attrs, i + 6);
        scaleAnchors = intAt(attrs, i + 7, 0);
    }

    @Override
    protected int getStoredKind() {
        // Written into slot 8 by the base toAttributes, which marks the record as a colour scale.
        return 1;
    }

    @Override
    public Object[] toAttributes() {
        Object[] base = super.toAttributes();
        Object[] all = new Object[BASE_SLOTS + 8];
        System.arraycopy(base, 0, all, 0, BASE_SLOTS);
        // Must list the fields in the record constructor's order, or a saved rule reads back with
        // its values shifted.
        Object[] own = {minKind, minOperator, formula3, minColor, midKind, midColor, maxColor, scaleAnchors};
        System.arraycopy(own, 0, all, BASE_SLOTS, own.length);
        return all;
    }

    public void setLowPoint(int kind, Object value, Color color) {
        this.minKind = kind;
        this.formula3 = value;
        this.minColor = color;
    }

    public void setMidPoint(int kind, Object value, Color color) {
        this.midKind = kind;
        setFormula2(value);
        this.midColor = color;
    }

    public void setHighPoint(int kind, Object value, Color color) {
        // The point's kind replaces the base category, which getRuleKind and getKey also report.
        setCategory(kind);
        setFormula1(value);
        this.maxColor = color;
    }

    public int getMinKind() {
        return minKind;
    }

    public int getMinOperator() {
        return minOperator;
    }

    public Object getMinOperand() {
        return formula3;
    }

    public Color getMinColor() {
        return minColor;
    }

    public int getMidKind() {
        return midKind;
    }

    public Color getMidColor() {
        // Only a three-point scale (rule type 1) has a middle colour; for any other type this
        // gives null even when a colour is stored.
        return getType() == 1 ? midColor : null;
    }

    public Color getMaxColor() {
        return maxColor;
    }

    /**
     * getFormula3, getFormula, getExtraFormula and getMinOperand all read the one field that holds
     * the minimum point's value, and the three setters all write it.
     */
    public Object getFormula3() {
        return formula3;
    }

    public void setFormula3(Object formula) {
        this.formula3 = formula;
    }

    public Object getFormula() {
        return formula3;
    }

    public void setFormula(Object formula) {
        this.formula3 = formula;
    }

    public Object getExtraFormula() {
        return formula3;
    }

    public void setExtraFormula(Formula formula) {
        this.formula3 = formula;
    }

    public int getScaleFormula2Anchor() {
        return scaleAnchors & 1;
    }

    public int getScaleFormula3Anchor() {
        return (scaleAnchors >> 1) & 1;
    }

    public void setScaleAnchors(int formula2Anchor, int formula3Anchor) {
        // Each argument is cut to its low bit: setScaleAnchors(1, 1) gives 3, while
        // setScaleAnchors(2, 1) gives 2 because 2 & 1 is 0.
        scaleAnchors = (formula2Anchor & 1) | ((formula3Anchor & 1) << 1);
    }
}
