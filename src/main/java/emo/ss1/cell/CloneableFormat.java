package emo.ss1.cell;

/**
 * The cloneable format of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CloneableFormat implements Cloneable {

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
