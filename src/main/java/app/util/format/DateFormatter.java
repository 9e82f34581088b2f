package app.util.format;

/**
 * Class date formatter used by the sheet program.
 */
public class DateFormatter {
    public String format(double d, String stringValue) {
        return null;
    }
}
