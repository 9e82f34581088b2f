package app.sheet.list;

import app.model.sheet.SheetModel;
import java.util.Collection;
import java.util.Vector;

/**
 * ListManager of the sheet (app.sheet.list).
 */
public class ListManager {

    public Collection getListsOf(SheetModel p0) {
        // GEN
        return null;
    }

    public Vector findLists(SheetModel p0, int p1, int p2, int p3, int p4) {
        // GEN
        return null;
    }

    public ListRange getList(String p0) {
        // GEN
        return null;
    }

    public ListRange findList(SheetModel p0, int p1, int p2, int p3, int p4) {
        // GEN
        return null;
    }
}
