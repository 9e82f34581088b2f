package app.ss.util.format;

import java.util.Locale;

/**
 * Class format symbols used by the sheet program.
 */
public class FormatSymbols {
    static Locale defaultValue;

    public static Locale getDefault() {
        return defaultValue;
    }
}
