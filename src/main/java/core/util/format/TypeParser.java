/*
 * Classifies a format code by tests in a fixed order, where the first hit wins: text, percent,
 * scientific, fraction, date, time, currency, then number.
 */
package core.util.format;

/**
 * Finds the kind of a number format code.
 */
public final class TypeParser {

    /** Kinds of format: general, number, currency, date, time, percent, fraction, scientific, text. */
    public static final int GENERAL = 0, NUMBER = 1, CURRENCY = 2, DATE = 3, TIME = 4, PERCENT = 5,
            FRACTION = 6, SCIENTIFIC = 7, TEXT = 8;

    private TypeParser() {
    }

    public static int parseType(String code) {
        if (code == null || code.isEmpty() || code.equalsIgnoreCase("General")) {
            return GENERAL;
        }
        // Bracketed tags and quoted text are stripped first, so letters inside them, as in
        // "[Red]", are not taken for date or time parts.
        String c = code.replaceAll("\\[[^\\]]*\\]|\"[^\"]*\"", "");
        boolean elapsed = code.matches("(?s).*\\[[hHmMsS]+\\].*");
        boolean symbolTag = code.matches("(?s).*\\[\\$[^\\]-]+.*");
        if (c.equals("@")) {
            return TEXT;
        }
        if (c.contains("%")) {
            return PERCENT;
        }
        if (c.matches(".*[eE][+-].*")) {
            return SCIENTIFIC;
        }
        if (c.contains("?/") || c.contains("#/")) {
            return FRACTION;
        }
        String l = c.toLowerCase();
        // A lone m means month, but beside h or s it means minutes. "mm:ss" skips DATE and becomes
        // TIME, and "[h]:mm" is elapsed, so it is also TIME.
        if (!elapsed && (l.contains("y") || l.contains("d") || (l.contains("m") && !l.contains("h") && !l.contains("s")))) {
            return DATE;
        }
        if (elapsed || l.contains("h") || l.contains("s")) {
            return TIME;
        }
        // The "[$" tag was stripped from c, so it is checked on the raw code. "$#,##0" passes
        // every earlier test and lands here.
        if (symbolTag || c.contains("$") || c.contains("\u00a5") || c.contains("\u20ac") || c.contains("\u00a3")) {
            return CURRENCY;
        }
        return NUMBER;
    }
}
