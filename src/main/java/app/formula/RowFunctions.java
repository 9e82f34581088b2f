package app.formula;

import emo.doors.DocumentModel;
import java.util.ArrayList;

/**
 * Class row functions used by the sheet program.
 */
public class RowFunctions {
    CallContext ctx;

    public RowFunctions() {
    }

    public RowFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    /** The local date and time now, as {@link #now()} gives it. */
    public static int[] currentDateTime() {
        return now();
    }

    /** The local date and time now: year, month (1-12), day, hour, minute, second. */
    public static int[] now() {
        java.time.LocalDateTime t = java.time.LocalDateTime.now();
        return new int[] {t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()};
    }

    public void evaluate(DocumentModel dm, short id, ArrayList vec) {
    }
}
