package app.sheet.calc.eval.value;

import app.sheet.formula.parse.tokens.AreaRef;

/**
 * A range value of a formula (types 4 and 18).
 */
public class RangeCell extends AreaRef {
    /** firstCol as a short. */
    public short firstColumn;
    /** lastCol as a short. */
    public short lastColumn;
    public boolean firstRowAbsolute;
    public boolean firstColumnAbsolute;
    public boolean lastRowAbsolute;
    public boolean lastColumnAbsolute;
    /** What the range was resolved to during evaluation, if anything. */
    public Object reference;
    /** The sheet the range points to, or null for the formula's own sheet. */
    public Object sheetRef;
    /** The area the range was resolved to during evaluation, if anything. */
    public Object areaRef;

    public RangeCell() {
        this((short) 4, 0, 0, 0, 0, true, true, true, true);
    }

    protected RangeCell(short type, int firstRow, int firstCol, int lastRow, int lastCol, boolean firstRowRelative,
            boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
        super(type, firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative,
                lastColRelative);
        this.firstColumn = this.firstCol;
        this.lastColumn = this.lastCol;
        this.firstRowAbsolute = !firstRowRelative;
        this.firstColumnAbsolute = !firstColRelative;
        this.lastRowAbsolute = !lastRowRelative;
        this.lastColumnAbsolute = !lastColRelative;
    }
}
