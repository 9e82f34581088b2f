/*
 * Holds one cell entry for the filter list: its position, value, type code and text, plus a
 * display text and a numeric reading derived once in the constructor. Wildcard text is either
 * shortened for display or flagged as a formula, depending on the column.
 */
package app.filter.ui;

import emo.sheet.layout.CriteriaHelper;

public class FilterItem {
    static final int TYPE_NONE = -1;
    static final int TYPE_EMPTY = 0;
    static final int TYPE_NUMBER = 1;
    static final int TYPE_TEXT = 2;
    static final int TYPE_BOOLEAN = 3;
    static final int TYPE_ERROR = 4;
    static final int TYPE_DATE = 5;
    static final int TYPE_FORMULA = 8;
    public static final int VALUE_NUMBER = 0;
    public static final int VALUE_TEXT = 1;

    private int row;
    private int column;
    private Object value;
    private int type;
    private String text;
    private String displayText;
    private boolean formula;
    /**
     * Stays -1 unless the value is a Number, then becomes 0, the same as VALUE_NUMBER.
     */
    private int numericKind = -1;
    private double numericValue;

    /**
     * The derived fields are set here only; the item has no setters.
     */
    public FilterItem(int row, int column, String text, Object value, int type) {
        this.row = row;
        this.column = column;
        this.value = value;
        this.type = type;
        this.text = text;
        parseText();
        parseNumber();
    }

    public int getRow() {
        return this.row;
    }

    public int getColumn() {
        return this.column;
    }

    public Object getValue() {
        return this.value;
    }

    public String getText() {
        return this.text;
    }

    public int getType() {
        return this.type;
    }

    public boolean isFormula() {
        return this.formula;
    }

    /**
     * Falls back to the raw text when no display text was derived or it is empty.
     */
    public String getDisplayText() {
        return this.displayText != null && this.displayText.length() != 0 ? this.displayText : this.text;
    }

    /**
     * Text containing a wildcard in columns 3 to 6 gets its wildcard suffix stripped for display
     * and is not a formula; in any other column it is flagged as a formula and keeps its text.
     */
    private void parseText() {
        if (this.text != null && CriteriaHelper.hasWildcard(this.text)) {
            if (this.column >= 3 && this.column <= 6) {
                this.displayText = CriteriaHelper.stripWildcardSuffix(this.text);
                this.formula = false;
            } else {
                this.formula = true;
            }
        }
    }

    /**
     * Any Number subclass is read as a double, so integer values compare like decimals.
     */
    private void parseNumber() {
        if (this.value instanceof Number) {
            this.numericKind = 0;
            this.numericValue = ((Number) this.value).doubleValue();
        }
    }

    public int getNumericKind() {
        return this.numericKind;
    }

    public double getNumericValue() {
        return this.numericValue;
    }
}
