package app.ss.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing surface of the embedded sheets of a window, by sheet name.
 */
public class SheetDrawable {

    private final List<String> sheets = new ArrayList<>();
    private final List<Integer> removed = new ArrayList<>();
    private final List<Integer> refreshed = new ArrayList<>();

    public void addSheet(String name) { sheets.add(name); }
    public void removeSheet(String name) { sheets.remove(name); }
    public void removeSheet(String name, int id) { sheets.remove(name); removed.add(id); }
    public void sheetRemoved(String name, int index) { removeSheet(name, index); }
    /** Counts a refresh of the drawable of the workbook with this id. */
    public void refresh(int bookId) { refreshed.add(bookId); }
    public void refresh() { refreshed.add(-1); }
    /** Counts a refresh of the drawable of the workbook with this id (workbook ids are text). */
    public void refresh(String bookId) { refreshed.add(bookId == null ? -1 : bookId.hashCode()); }
    /** Refreshes the drawable after the document (known by its key) changed its rows or filter. */
    public void update(Object documentKey) { refresh(); }
    public void update() { refresh(); }
    /** Refreshes the drawable of one sheet of the workbook with this id. */
    public void updateSheet(int bookId, int sheetIndex) { refresh(bookId); }
    public void updateSheet(String bookId, int sheetIndex) { refresh(bookId); }
    public List<Integer> getRemoved() { return removed; }
    public List<Integer> getRefreshed() { return refreshed; }
    public List<String> getSheets() { return sheets; }
}
