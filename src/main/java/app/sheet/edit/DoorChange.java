package app.sheet.edit;

import emo.doors.undo.Change;
import emo.system.AppContext;

import java.util.HashMap;

/**
 * The undoable change of the door (protected range) maps of one or two sheets: undo saves the
 * maps from before the change, redo the maps the change made.
 */
public class DoorChange extends Change {
    private final AppContext context;
    private final String firstBook;
    private final int firstSheet;
    private final HashMap firstOld;
    private final HashMap firstNew;
    private final String secondBook;
    private final int secondSheet;
    private final HashMap secondOld;
    private final HashMap secondNew;
    /** Whether the first sheet's map is saved; a change of the second sheet only leaves it alone. */
    private final boolean saveFirst;
    private final boolean moved;

    public DoorChange(AppContext context, String book, int sheet, HashMap oldMap, HashMap newMap) {
        this(context, book, sheet, oldMap, newMap, null, -1, null, null, false, true);
    }

    public DoorChange(AppContext context, String book, int sheet, HashMap oldMap, HashMap newMap, String book2,
            int sheet2, HashMap oldMap2, HashMap newMap2, boolean moved) {
        this(context, book, sheet, oldMap, newMap, book2, sheet2, oldMap2, newMap2, moved, true);
    }

    public DoorChange(AppContext context, String book, int sheet, HashMap oldMap, HashMap newMap, boolean moved,
            boolean saveFirst) {
        this(context, book, sheet, oldMap, newMap, null, -1, null, null, moved, saveFirst);
    }

    private DoorChange(AppContext context, String book, int sheet, HashMap oldMap, HashMap newMap, String book2,
            int sheet2, HashMap oldMap2, HashMap newMap2, boolean moved, boolean saveFirst) {
        this.context = context;
        this.firstBook = book;
        this.firstSheet = sheet;
        this.firstOld = oldMap;
        this.firstNew = newMap;
        this.secondBook = book2;
        this.secondSheet = sheet2;
        this.secondOld = oldMap2;
        this.secondNew = newMap2;
        this.moved = moved;
        this.saveFirst = saveFirst;
    }

    public boolean isMoved() {
        return moved;
    }

    private void save(boolean forward) {
        if (saveFirst && firstBook != null) {
            HashMap map = forward ? firstNew : firstOld;
            DoorCache.saveDoorMap(context, firstBook, firstSheet, map != null ? map : new HashMap(), 0);
        }
        if (secondBook != null) {
            HashMap map = forward ? secondNew : secondOld;
            DoorCache.saveDoorMap(context, secondBook, secondSheet, map != null ? map : new HashMap(), 0);
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        save(false);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        save(true);
        if (secondBook != null && secondNew != null) {
            // the array formulas of the moved ranges compute again at their places: a paste's
            // cells are redone before its ranges (PasteHandler.applyResults)
            app.model.sheet.Workbook book = context.getDocumentManager().getDocument(secondBook).getWorkbook();
            for (Object o : secondNew.values()) {
                CellInfo c = (CellInfo) o;
                app.sheet.recalc.RecalcEngine.recalcRange(book, book.getSheet(secondSheet), c.getLeft(), c.getTop(), c.getRight(), c.getBottom());
            }
        }
        return true;
    }
}
