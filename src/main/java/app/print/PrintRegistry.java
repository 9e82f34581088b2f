package app.print;

import java.util.Calendar;

/**
 * Class print registry used by the sheet program.
 */
public class PrintRegistry {
    static Calendar instance;

    public static Calendar getInstance() {
        return instance;
    }
}
