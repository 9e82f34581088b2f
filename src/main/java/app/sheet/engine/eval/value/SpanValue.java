/*
 * A range token that also exposes its corners as public fields, read from the parent's first and
 * last row and column once the parent's constructor has run.
 */
package app.sheet.engine.eval.value;

import app.sheet.formula.token.AreaCell;

/**
 * A range value with its start and end corners.
 */
public class SpanValue extends AreaCell {
    public int startRow;
    public int startColumn;
    public int endRow;
    public int endColumn;

    protected SpanValue(short type, int firstRow, int firstCol, int lastRow, int lastCol, boolean firstRowRelative,
            boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
        super(type, firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative,
                lastColRelative);
        // Copied once here, so later changes to firstRow and the others do not reach these fields,
        // nor the reverse.
        this.startRow = this.firstRow;
        this.startColumn = this.firstCol;
        this.endRow = this.lastRow;
        this.endColumn = this.lastCol;
    }
}
