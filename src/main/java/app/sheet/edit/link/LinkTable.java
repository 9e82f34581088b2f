package app.sheet.edit.link;

/**
 * LinkTable of the sheet (app.sheet.edit.link).
 */
public class LinkTable {

    public int[] getLinkState(Object p0) {
        // GEN
        return null;
    }

    public Object[] getLinkTarget(Object p0) {
        // GEN
        return null;
    }
}
