package emo.ss1.cell;

/**
 * The boolean value of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class BooleanValue implements Cloneable {

    /** A copy of this value. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
