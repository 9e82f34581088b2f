package app.model.cell;

/**
 * The CellFormat of the spreadsheet model.
 */
public class CellFormat {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    /** The outline (group) level of the row or column, 0 for none. */
    private int level;

    public int getLevel() {
        return level;
    }

    /** A copy of this format at the given outline level. */
    public CellFormat withLevel(byte level) {
        CellFormat c = new CellFormat();
        c.values.putAll(values);
        c.level = level;
        return c;
    }

    public CellFormat clearLevel() {
        return withLevel((byte) 0);
    }
}
