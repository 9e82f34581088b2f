/*
 * Keeps the arguments a sheet change is built from: a sheet name, an int array, a Vector list and
 * a context or workbook, each constructor filling only some of them. Every boolean argument is
 * dropped, and run does nothing.
 */
package app.layout;

import app.model.sheet.Workbook;
import emo.doors.undo.Change;
import emo.system.AppContext;
import java.util.Vector;

/**
 * Class host used by the sheet program.
 */
public class Host extends Change {
    /** The main control whose documents the host reads. */
    public AppContext frame;
    int[] ints;
    Vector sourceList;
    AppContext bf;
    String sheetName;
    Workbook book;

    public Host() {
    }

    public Host(Object editor, Object binder, int[] ints, Vector sourceList, boolean row, boolean flag, boolean col) {
        this.ints = ints;
        this.sourceList = sourceList;
    }

    /**
     * Sets bf and frame to the same context, so either field reads it.
     */
    public Host(AppContext bf, String sheetName, int[] ids) {
        this.bf = bf;
        this.frame = bf;
        this.sheetName = sheetName;
        this.ints = ids;
    }

    public Host(Workbook book, String sheetName, int[] ints, Vector sel_list, boolean row, boolean flag, boolean col) {
        this.book = book;
        this.sheetName = sheetName;
        this.ints = ints;
        this.sourceList = sel_list;
    }

    public Host(Object handle, String sheetName, int[] ints, Vector sorted, boolean shiftDown, boolean flag, boolean shiftRight) {
        // A handle that is not an AppContext leaves frame null.
        this.frame = handle instanceof AppContext ? (AppContext) handle : null;
        this.sheetName = sheetName;
        this.ints = ints;
        this.sourceList = sorted;
    }

    public void run() {
    }
}
