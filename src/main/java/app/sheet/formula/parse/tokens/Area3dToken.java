package app.sheet.formula.parse.tokens;

import app.sheet.formula.token.MultipleAreaCell;

/**
 * A range reference on named sheets (type 18), such as Sheet2!A1:B3.
 */
public class Area3dToken extends MultipleAreaCell {
    /** Index into the workbook's reference table (book and sheets), -1 for none. */
    public int refIndex = -1;

    public Area3dToken(int firstRow, int firstCol, int lastRow, int lastCol, boolean firstRowRelative,
            boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
        super((short) 18, firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative,
                lastColRelative);
    }

    public void setRefIndex(int refIndex) {
        this.refIndex = refIndex;
        this.arrayIndex = refIndex;
    }

    public int getRefIndex() {
        return refIndex;
    }
}
