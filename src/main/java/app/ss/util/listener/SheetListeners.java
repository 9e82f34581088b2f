/*
 * Keeps one list of listener objects per workbook table in a static map, which is not
 * synchronized. add appends to the list, creating it on first use, get reads it, and release drops
 * the whole entry.
 */
package app.ss.util.listener;

import emo.sheet.SheetTable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The listeners registered for each workbook.
 */
public final class SheetListeners {

    private static final Map<SheetTable, List<Object>> listeners = new HashMap<>();

    private SheetListeners() {
    }

    public static void add(SheetTable book, Object listener) {
        // Duplicates are kept, one entry per call.
        listeners.computeIfAbsent(book, k -> new ArrayList<>()).add(listener);
    }

    public static List<Object> get(SheetTable book) {
        List<Object> l = listeners.get(book);
        // For an unknown workbook this returns a fresh list that is not stored, so adding to it
        // registers nothing.
        return l == null ? new ArrayList<>() : l;
    }

    /** Drops every listener of the workbook. */
    public static void release(SheetTable book) {
        listeners.remove(book);
    }
}
