package app.resource.text;

/**
 * Class resource table used by the sheet program.
 */
public class ResourceTable {
    /** The built-in number format codes (table 1), general first; null for other tables. */
    public static String[] getStrings(int n) {
        return n == 1 ? new String[] {"General", "0", "0.00", "#,##0", "#,##0.00"} : null;
    }

    public Object getObject(int type, int index) {
        return null;
    }
}
