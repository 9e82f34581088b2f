package app.util.format;

/**
 * Class time formatter used by the sheet program.
 */
public class TimeFormatter {
    /** The text of a time serial (the fraction of a day) in a time pattern, as a date pattern gives it. */
    public String format(double d, String stringValue) {
        return new DateFormatter().format(d, stringValue);
    }
}
