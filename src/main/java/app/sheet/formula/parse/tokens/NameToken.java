package app.sheet.formula.parse.tokens;

import app.sheet.formula.token.NameCell;

/**
 * A defined-name token of a formula (type 107).
 */
public class NameToken extends NameCell {
    /** Index of the name, as a short: mask with 0xFFFF to read it. */
    public short nameIndex;

    public NameToken(short nameIndex) {
        this((short) 107, nameIndex);
    }

    protected NameToken(short type, short nameIndex) {
        super(type, nameIndex & 0xFFFF);
        this.nameIndex = nameIndex;
    }

    @Override
    public NameToken clone() {
        return (NameToken) super.clone();
    }
}
