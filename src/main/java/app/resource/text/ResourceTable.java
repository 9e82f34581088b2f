package app.resource.text;

/**
 * Class resource table used by the sheet program.
 */
public class ResourceTable {
    /** The book's attribute table, whose fills (FillAttributes) the fill indexes stand for. */
    private final emo.doors.AttributeTable attributes;

    public ResourceTable(emo.doors.AttributeTable attributes) {
        this.attributes = attributes;
    }

    /** The built-in number format codes (table 1), general first; null for other tables. */
    public static String[] getStrings(int n) {
        return n == 1 ? new String[] {"General", "0", "0.00", "#,##0", "#,##0.00"} : null;
    }

    /**
     * The object of a table at index: for the fills (268435479) the colour the book's fill index
     * stands for (set by Format > Fill Color); null for other tables and for no fill.
     */
    public Object getObject(int type, int index) {
        if (type == 268435479) {
            return app.util.FillAttributes.getColor(attributes, type, index, null, 0, 1);
        }
        return null;
    }
}
