package core.app.calc.eval.token;

import app.ss.util.token.Token;

/**
 * Formula token for one cell on another sheet: the index of the external sheet reference, the
 * cell and whether its row and column are relative.
 */
public class SheetRef extends Token {

    public int externalIndex;
    public int row;
    public int col;
    public boolean rowRelative;
    public boolean colRelative;

    public SheetRef(int externalIndex, int row, int col, boolean rowRelative, boolean colRelative) {
        this.externalIndex = externalIndex;
        this.row = row;
        this.col = col;
        this.rowRelative = rowRelative;
        this.colRelative = colRelative;
    }
}
