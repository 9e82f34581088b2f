package core.macro.record.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Log of the texts typed into cells, for the macro recorder.
 */
public final class CellInputLog {

    private static final List<Object[]> entries = new ArrayList<>();

    private CellInputLog() {
    }

    public static void record(Object book, String text, Object value) {
        entries.add(new Object[] {book, text, value});
    }

    public static List<Object[]> getEntries() {
        return entries;
    }
}
