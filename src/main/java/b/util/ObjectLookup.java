package b.util;

import app.resource.text.ResourceTable;

/**
 * Finds shared document objects, such as fills, in a document's resource table.
 */
public class ObjectLookup {

    private ObjectLookup() {
    }

    /** The object of the given type at index, or null when the table has none. */
    public static Object find(ResourceTable table, int type, int index) {
        if (table == null || index < 0) {
            return null;
        }
        return table.getObject(type, index);
    }

    public static boolean contains(ResourceTable table, int type, int index) {
        return find(table, type, index) != null;
    }
}
