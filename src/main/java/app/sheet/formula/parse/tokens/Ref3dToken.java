package app.sheet.formula.parse.tokens;

import app.sheet.formula.token.MultipleCell;

/**
 * A cell reference on a named sheet (type 17), such as Sheet2!A1.
 */
public class Ref3dToken extends MultipleCell {
    public Ref3dToken(int row, int col, boolean rowRelative, boolean colRelative) {
        super((short) 17, row, col, rowRelative, colRelative);
    }

    public void setRefIndex(int refIndex) {
        this.refIndex = refIndex;
    }

    public int getRefIndex() {
        return refIndex;
    }
}
