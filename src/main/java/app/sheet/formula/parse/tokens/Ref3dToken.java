package app.sheet.formula.parse.tokens;

import app.sheet.formula.token.MultipleCell;

/**
 * A cell reference on a named sheet (type 17), such as Sheet2!A1.
 */
public class Ref3dToken extends MultipleCell {
    /** Index into the workbook's reference table (book and sheets), -1 for none. */
    public int refIndex = -1;

    public Ref3dToken(int row, int col, boolean rowRelative, boolean colRelative) {
        super((short) 17, row, col, rowRelative, colRelative);
    }

    public void setRefIndex(int refIndex) {
        this.refIndex = refIndex;
        this.arrayIndex = refIndex;
    }

    public int getRefIndex() {
        return refIndex;
    }
}
