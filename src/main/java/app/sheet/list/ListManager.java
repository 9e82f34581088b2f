package app.sheet.list;

import app.model.sheet.SheetModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The lists (tables) of a workbook, by name.
 */
public class ListManager {
    private final Map<String, ListRange> lists = new LinkedHashMap<>();

    public void addList(ListRange list) {
        lists.put(list.getName(), list);
    }

    public ListRange removeList(String name) {
        return lists.remove(name);
    }

    @SuppressWarnings("unchecked")
    public <T> T getList(String name) {
        return (T) lists.get(name);
    }

    /** The lists on sheet. */
    public Collection getListsOf(SheetModel sheet) {
        Collection<ListRange> result = new ArrayList<>();
        for (ListRange l : lists.values()) {
            if (l.getSheet() == sheet) {
                result.add(l);
            }
        }
        return result;
    }

    /** The lists on sheet that meet the range r1, c1 to r2, c2. */
    public Vector findLists(SheetModel sheet, int r1, int c1, int r2, int c2) {
        Vector result = new Vector();
        for (ListRange l : lists.values()) {
            if (l.getSheet() == sheet && l.intersects(r1, c1, r2, c2)) {
                result.add(l);
            }
        }
        return result;
    }

    /** The first list on sheet that meets the range, or null. */
    @SuppressWarnings("unchecked")
    public <T> T findList(SheetModel sheet, int r1, int c1, int r2, int c2) {
        Vector found = findLists(sheet, r1, c1, r2, c2);
        return found.isEmpty() ? null : (T) found.get(0);
    }
}
