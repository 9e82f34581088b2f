package app.embed.format;

/**
 * The type of the values a number format shows: 1 number, 3 percent, 4 date, 5 time, 6 text and
 * 11 general (no format).
 */
public class FieldTypeUtil {

    /** The type of format code code (see the class comment). */
    public static int getType(String code) {
        if (code == null || code.trim().isEmpty() || code.equalsIgnoreCase("General")) {
            return 11;
        }
        // Quoted texts and escaped characters don't count.
        String c = code.replaceAll("\"[^\"]*\"", "").replaceAll("\\\\.", "").replaceAll("\\[(?![hHmMsS]+\\])[^\\]]*\\]", "");
        String lower = c.toLowerCase();
        if (lower.equals("@")) {
            return 6;
        }
        boolean date = lower.indexOf('y') >= 0 || lower.indexOf('d') >= 0
                || (lower.indexOf('m') >= 0 && lower.indexOf('h') < 0 && lower.indexOf('s') < 0);
        if (date) {
            return 4;
        }
        if (lower.indexOf('h') >= 0 || lower.indexOf('s') >= 0) {
            return 5;
        }
        if (lower.indexOf('%') >= 0) {
            return 3;
        }
        return 1;
    }
}
