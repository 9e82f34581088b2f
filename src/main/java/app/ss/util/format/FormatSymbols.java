package app.ss.util.format;

/**
 * Class format symbols used by the sheet program.
 */
public class FormatSymbols {
    static Object defaultValue;

    public static Object getDefault() {
        return defaultValue;
    }
}
