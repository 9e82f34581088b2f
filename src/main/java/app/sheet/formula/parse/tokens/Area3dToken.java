/*
 * Builds a range token with type code 18 from two corners and four relative flags, and lets
 * callers set and read the refIndex field of the token.
 */
package app.sheet.formula.parse.tokens;

import app.sheet.formula.token.MultipleAreaCell;

/**
 * A range reference on named sheets (type 18), such as Sheet2!A1:B3.
 */
public class Area3dToken extends MultipleAreaCell {
    /**
     * The corners and flags go to MultipleAreaCell as given, with the type code fixed at 18.
     */
    public Area3dToken(int firstRow, int firstCol, int lastRow, int lastCol, boolean firstRowRelative,
            boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
        super((short) 18, firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative,
                lastColRelative);
    }

    public void setRefIndex(int refIndex) {
        this.refIndex = refIndex;
    }

    public int getRefIndex() {
        return refIndex;
    }
}
