package app.sheet.formula.parse.tokens;

import app.sheet.formula.token.AttributeCell;

/**
 * A marker placed after each branch of a CHOOSE or IF call; the offsets give the jumps
 * between branches.
 */
public class ChooseToken extends AttributeCell {
    private Object target;
    private short[] offsets;

    public ChooseToken(short type, Object target) {
        super(type);
        this.target = target;
    }

    public void setOffsets(short[] offsets) {
        this.offsets = offsets;
    }

    public short[] getOffsets() {
        return offsets;
    }

    public Object getTarget() {
        return target;
    }
}
