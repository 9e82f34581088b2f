package app.sheet.formula.token;

import app.sheet.calc.parse.token.CellOffsetValue;

/**
 * A range reference that names its sheets through the workbook reference table.
 */
public class MultipleAreaCell extends CellOffsetValue {
    /** Index into the workbook's reference table (book and sheets), -1 for none. */
    public int refIndex = -1;

    protected MultipleAreaCell(short type, int firstRow, int firstCol, int lastRow, int lastCol,
            boolean firstRowRelative, boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
        super(type, firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative,
                lastColRelative);
    }
}
