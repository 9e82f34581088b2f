package app.resource.text;

/**
 * Class resource table used by the sheet program.
 */
public class ResourceTable {
    public static Object[] getStrings(int n) {
        return null;
    }

    public Object getObject(int type, int index) {
        return null;
    }
}
