package emo.doors;

/**
 * The region base of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class RegionBase implements Cloneable {

    /** A copy of the region; fields are shared, as in a field-by-field copy. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
