package app.sheet.formula.parse.tokens;

import app.sheet.formula.token.TableRefCell;

/**
 * A type 2 token read back from the stored formula bytes.
 */
public class IntegerCell extends TableRefCell {
    /** The stored value, the same as the reference of the table token. */
    public long value;

    public IntegerCell(long value) {
        super((short) 2, value);
        this.value = value;
    }
}
