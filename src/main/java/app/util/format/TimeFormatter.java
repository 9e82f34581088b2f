package app.util.format;

/**
 * Class time formatter used by the sheet program.
 */
public class TimeFormatter {
    public String format(double d, String stringValue) {
        return null;
    }
}
