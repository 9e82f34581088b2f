/*
 * Keeps the print names and the active entry of each main control in two weakly keyed static maps,
 * and turns every refresh or notify call into a repaint. Lookups go through the same synchronized
 * methods as the stores, so the name box and dialogs see a consistent map. Setting or clearing the
 * active entry repaints the control's active view straight away. The refresh and notify calls
 * never narrow the repaint to the rows, columns or range they are given: each repaints the whole
 * target or refreshes the whole workbook screen.
 */
package app.commands;

import app.model.sheet.Workbook;
import emo.sheet.SheetTable;
import emo.system.AppContext;

import java.awt.Component;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Repaints what a command changed (rows, columns, selection, comments, the whole window) and
 * keeps the values of the print names per main control, so the name box and the dialogs can
 * list them.
 */
public class RefreshHelper {

    /**
     * Keyed weakly by the main control, so its names go once the control is no longer strongly
     * reachable; the inner LinkedHashMap keeps the names in the order they were first stored.
     */
    private static final Map<Object, Map<String, String>> NAMES = new WeakHashMap<>();
    private static final Map<Object, Object> ACTIVE_ENTRIES = new WeakHashMap<>();

    /** Repaints the component, or the active view when given a main control. */
    private static void repaint(Object target) {
        // Any other target, including null, is ignored without error.
        if (target instanceof Component) {
            ((Component) target).repaint();
        } else if (target instanceof AppContext) {
            Object view = ((AppContext) target).getActiveView();
            if (view instanceof Component) {
                ((Component) view).repaint();
            }
        }
    }

    public static synchronized void putName(AppContext app, String name, String value) {
        // Storing a name again replaces its value but keeps its first place in the order.
        NAMES.computeIfAbsent(app, k -> new LinkedHashMap<>()).put(name, value);
    }

    /** Stores names given as name, value, name, value ... */
    public static synchronized void putNames(AppContext app, String[] namesAndValues) {
        // An odd trailing entry has no value and is skipped: with five entries, only the pairs 0–1
        // and 2–3 are stored.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            putName(app, namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    public static synchronized String getName(AppContext app, String name) {
        Map<String, String> names = NAMES.get(app);
        return names == null ? null : names.get(name);
    }

    public static synchronized Map<String, String> getNames(AppContext app) {
        Map<String, String> names = NAMES.get(app);
        // Callers get a copy, so changing it does not touch the stored names.
        return names == null ? Collections.emptyMap() : new LinkedHashMap<>(names);
    }

    public static synchronized void setActiveEntry(AppContext app, Object entry) {
        // A null entry removes the control's entry rather than storing null.
        if (entry == null) {
            ACTIVE_ENTRIES.remove(app);
        } else {
            ACTIVE_ENTRIES.put(app, entry);
        }
        repaint(app);
    }

    public static synchronized Object getActiveEntry(AppContext app) {
        return ACTIVE_ENTRIES.get(app);
    }

    public static void refreshRow(SheetTable book, int row) {
        // Assigning a SheetTable to a Workbook compiles only because SheetTable is a Workbook, so
        // the whole screen is refreshed whatever the row.
        Workbook workbook = book;
        workbook.refreshScreen();
    }

    public static void notifyFileChanged(Workbook book, String path) {
        book.refreshScreen();
    }

    public static void notifyCleared(Workbook book) {
        book.refreshScreen();
    }

    public static void notifyNameChanged(Object book, String name) {
        repaint(book);
    }

    public static void notifyNameRemoved(Object book, String name) {
        repaint(book);
    }

    public static void refresh(Object frame) {
        repaint(frame);
    }

    public static void refresh(Object frame, int top, int left, int bottom, int right) {
        repaint(frame);
    }

    /** After names were made from the edges of a range (top, left, bottom, right): repaints the window. */
    public static void refresh(Object frame, boolean top, boolean left, boolean bottom, boolean right) {
        repaint(frame);
    }

    public static void refresh(Object container, Object selection, int originX, int originY) {
        repaint(container);
    }

    public static void refreshSelection(Object view, Object ranges, int scrollRow, int scrollColumn) {
        repaint(view);
    }

    public static void refreshComments(AppContext app, boolean visible) {
        repaint(app);
    }

    public static void refreshSelectionRows(AppContext app) {
        repaint(app);
    }

    public static void refreshSelectionColumns(AppContext app) {
        repaint(app);
    }

    public static void refreshColumnWidth(AppContext app, int width) {
        repaint(app);
    }

    public static void refreshRowHeight(AppContext app, int height) {
        repaint(app);
    }
}
