/*
 * Appends one Object array per call to a single static list shared by every caller. Start entries
 * hold seven elements, ending with the extra value; end entries hold six, without it. The
 * single-sheet overloads wrap the index in a one-element array and delegate. The class itself
 * never removes entries.
 */
package core.doc.engine.record;

import emo.sheet.SheetTable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Records the start and end of a workbook action (for the macro recorder).
 */
public final class ActionRecorder {

    private static final List<Object[]> log = new ArrayList<>();

    private ActionRecorder() {
    }

    public static void recordStart(SheetTable book, String action, int[] sheets, Vector ranges, String arg, Object extra) {
        log.add(new Object[] {"start", book, action, sheets, ranges, arg, extra});
    }

    public static void recordStart(SheetTable book, String action, int sheet, Vector ranges, String arg, Object extra) {
        recordStart(book, action, new int[] {sheet}, ranges, arg, extra);
    }

    public static void recordEnd(SheetTable book, String action, int[] sheets, Vector ranges, String arg) {
        log.add(new Object[] {"end", book, action, sheets, ranges, arg});
    }

    public static void recordEnd(SheetTable book, String action, int sheet, Vector ranges, String arg) {
        recordEnd(book, action, new int[] {sheet}, ranges, arg);
    }

    /**
     * Returns the live list, not a copy, so whatever a caller does to it shows in later reads.
     */
    public static List<Object[]> getLog() {
        return log;
    }
}
