package app.ss.util;

import app.quick.status.calc.StatusCalc;
import emo.doors.undo.Change;
import emo.system.AppContext;
import java.util.Vector;

/**
 * Class media locator used by the sheet program.
 */
public class MediaLocator {
    public static char CELL_MARK;
    public static final int EMBED_MARK = 1015;
    AppContext app;

    public MediaLocator() {
    }

    public MediaLocator(AppContext app, int n) {
        this.app = app;
    }

    public void replacePath(String stringValue, String stringValue2) {
    }

    /** The edits kept for undo, oldest first. */
    private final java.util.List<Change> edits = new java.util.ArrayList<>();

    /** Drops the newest edit. */
    public void discardLast() {
        if (!edits.isEmpty()) {
            edits.remove(edits.size() - 1);
        }
    }

    /** Drops the newest {@code n} edits (the book is the one they were made on). */
    public void discard(app.model.sheet.Workbook book, int n) {
        for (int i = 0; i < n; i++) {
            discardLast();
        }
    }

    /** The newest edit, or null. */
    public Change getLastEdit() {
        return edits.isEmpty() ? null : edits.get(edits.size() - 1);
    }

    /** The newest edit, or null: the one a following step may still extend. */
    public Change getCurrent() {
        return getLastEdit();
    }

    public Change current() {
        return getLastEdit();
    }

    /** Ends the newest {@code n} edits so that later edits don't join them. */
    public void commitPending(app.model.sheet.Workbook book, int n) {
        int from = Math.max(0, edits.size() - n);
        for (int i = from; i < edits.size(); i++) {
            Change c = edits.get(i);
            if (c instanceof emo.doors.undo.ChangeList) {
                ((emo.doors.undo.ChangeList) c).finish();
            }
        }
    }

    /** Ends every open edit so that later edits don't join them. */
    public void flush() {
        commitPending(null, edits.size());
    }

    /** The edits undone, newest last: redo takes them back in turn. */
    private final java.util.List<Change> undone = new java.util.ArrayList<>();

    /** Undoes the newest edit and keeps it for redo; false when there is none. */
    public boolean undo() {
        Change last = getLastEdit();
        if (last == null) {
            return false;
        }
        discardLast();
        allowed = false;
        try {
            if (!last.undo()) {
                return false;
            }
        } finally {
            allowed = true;
        }
        undone.add(last);
        showSelectionStatistics();
        return true;
    }

    /** Redoes the edit undone last and keeps it for undo again; false when there is none. */
    public boolean redo() {
        if (undone.isEmpty()) {
            return false;
        }
        Change next = undone.remove(undone.size() - 1);
        allowed = false;
        try {
            if (!next.redo()) {
                return false;
            }
        } finally {
            allowed = true;
        }
        edits.add(next);
        showSelectionStatistics();
        return true;
    }

    /** The status bar's statistics of the selection follow the cells an edit, its undo or redo changed. */
    private void showSelectionStatistics() {
        if (app != null) {
            StatusCalc.update(app);
        }
    }

    public boolean canUndo() {
        return !edits.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    /** Drops every edit kept for undo and redo. */
    public void reset() {
        edits.clear();
        undone.clear();
    }

    /** Drops the edits kept for undo and redo after a change that cannot be undone (key: the book's undo key). */
    public void clearEdits(int key) {
        reset();
    }

    /** Marks the book with edit key {@code key} as changed. */
    public void markEdited(int key) {
        markChanged();
    }

    /** Keeps a new edit for undo; a new edit ends what redo could take back. Edits made while an undo or redo runs are not kept. */
    public void addEdit(Change change) {
        if (change != null && allowed) {
            edits.add(change);
            undone.clear();
            showSelectionStatistics();
        }
    }

    public static Object createRangeRef(String str, int left, int top, int right, int bottom, int n) {
        return null;
    }

    public static String getLocation(Object objectValue, int row, int col, int n) {
        return null;
    }

    /** The name of an undo step that puts the value in cells: the value's text. */
    public static String createInfo(Object objectValue, Vector _dvd, int n) {
        return objectValue == null ? "" : String.valueOf(objectValue);
    }

    public static Object locate(String text, int row, int column, int n) {
        return null;
    }

    public void recordDeletion(int docId, int n) {
    }

    /** The undo title of typed input: the (shortened) typed text, in quotes. */
    public static String describe(String shrew, Vector sel_list, int n) {
        return "\u201c" + (shrew == null ? "" : shrew) + "\u201d";
    }

    // F16: allowed
    private boolean allowed = true;

    /** Whether edits may be recorded now (false while an undo or redo runs). */
    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    // F16: row and column inserts
    private int steps;

    /** Starts an undo step (of inserting rows). */
    public void begin() {
        steps++;
    }

    /** Starts an undo step of inserting columns. */
    public void beginColumns() {
        steps++;
    }

    /** The undo steps started. */
    public int getSteps() {
        return steps;
    }

    /**
     * Inserts whole rows at the active row of the workbook's active sheet (cells shift down): as
     * many as the selected block holding the active cell has, n - 1 more; and before each other
     * range selected with Ctrl, as many as it has.
     */
    public void insertRows(app.model.sheet.Workbook book, int n) {
        app.model.sheet.SheetModel s = book.getActiveSheet();
        if (s == null || n <= 0) {
            return;
        }
        emo.doors.CellRange at = activeBlock(s);
        java.util.Vector<emo.doors.CellRange> v = lines(s, at, true);
        v.add(new emo.doors.CellRange(at.getStartRow(), 0, at.getEndRow() + n - 1, 16383));
        addEdit(shift(book, v, false, true));
    }

    /**
     * Inserts whole columns at the active column of the active sheet (cells shift right): as many
     * as the selected block holding the active cell has, n - 1 more; and before each other range.
     */
    public void insertColumns(app.model.sheet.Workbook book, int n) {
        app.model.sheet.SheetModel s = book.getActiveSheet();
        if (s == null || n <= 0) {
            return;
        }
        emo.doors.CellRange at = activeBlock(s);
        java.util.Vector<emo.doors.CellRange> v = lines(s, at, false);
        v.add(new emo.doors.CellRange(0, at.getStartColumn(), 1048575, at.getEndColumn() + n - 1));
        addEdit(shift(book, v, false, false));
    }

    /**
     * The whole rows (columns) of the other ranges selected with Ctrl, those that share none with
     * the block at: a line goes in before each of them too, once.
     */
    private static java.util.Vector<emo.doors.CellRange> lines(app.model.sheet.SheetModel s, emo.doors.CellRange at, boolean rows) {
        java.util.Vector<emo.doors.CellRange> v = new java.util.Vector<emo.doors.CellRange>();
        java.util.Vector sel = s.getSelectedRanges();
        for (int i = 0; sel != null && i < sel.size(); i++) {
            emo.doors.CellRange r = (emo.doors.CellRange) sel.get(i);
            int first = rows ? r.getStartRow() : r.getStartColumn();
            int last = rows ? r.getEndRow() : r.getEndColumn();
            boolean shared = false;
            for (emo.doors.CellRange o : v) {
                shared |= first <= (rows ? o.getEndRow() : o.getEndColumn()) && last >= (rows ? o.getStartRow() : o.getStartColumn());
            }
            if (!shared && last >= first && !(first <= (rows ? at.getEndRow() : at.getEndColumn()) && last >= (rows ? at.getStartRow() : at.getStartColumn()))) {
                v.add(rows ? new emo.doors.CellRange(first, 0, last, 16383) : new emo.doors.CellRange(0, first, 1048575, last));
            }
        }
        return v;
    }

    /** The selected block holding the sheet's active cell, or the active cell alone. */
    private static emo.doors.CellRange activeBlock(app.model.sheet.SheetModel s) {
        int r = s.getActiveRow();
        int c = s.getActiveColumn();
        java.util.Vector sel = s.getSelectedRanges();
        for (int i = 0; sel != null && i < sel.size(); i++) {
            emo.doors.CellRange range = (emo.doors.CellRange) sel.get(i);
            if (range != null && range.contains(r, c)) {
                return range;
            }
        }
        return new emo.doors.CellRange(r, c, r, c);
    }

    /**
     * Inserts the ranges in the workbook's selected sheets. The flags are SheetTable's (as in
     * deleteLines and SheetTableView): the second one true moves cells down (rows), false right
     * (columns); the first one true keeps the shift within the ranges' band, false moves whole lines.
     * Gives the change made (the undo step), or null.
     */
    private static Change shift(app.model.sheet.Workbook book, java.util.Vector<emo.doors.CellRange> v, boolean down, boolean right) {
        if (book instanceof emo.sheet.SheetTable) {
            emo.sheet.SheetTable t = (emo.sheet.SheetTable) book;
            // as SheetTable.insertCells: refused when filled cells would leave the sheet
            if (!t.canProcess(t.getSelectedCells(), v.toArray(new emo.doors.CellRange[0]), right ? 2 : 4, 0)) {
                return null;
            }
            return t.applyToCells(t.getSelectedCells(), v, down, right, false);
        }
        book.insertRows(v, down, right);
        return null;
    }

    private boolean changed;
    private final java.util.Set<String> clearedSheets = new java.util.HashSet<>();

    /** Marks the undo history as changed (a later save writes it). */
    public void markChanged() {
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }

    /** Drops the undo history kept for the book (after its sheets moved away). */
    public void clearSheetHistory(String bookId) {
        clearedSheets.add(bookId);
        reset();
        changed = true;
    }

    private final java.util.Map<String, Integer> docStates = new java.util.HashMap<>();

    /** Records the state of a document's history (2: written to a file); the history counts as unchanged. */
    public void update(String docId, int state) {
        docStates.put(docId, state);
        changed = false;
    }

    /** Records the state of the active document's history (see update(String, int)). */
    public void update(int state) {
        update(app == null ? "" : String.valueOf(app.hashCode()), state);
    }

    /** The state last recorded for the document by {@link #update}, or -1. */
    public int getState(String docId) {
        Integer s = docStates.get(docId);
        return s == null ? -1 : s;
    }
}
