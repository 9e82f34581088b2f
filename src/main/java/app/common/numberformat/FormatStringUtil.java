package app.common.numberformat;

/**
 * Format string util.
 */
public class FormatStringUtil {

    public static String[] splitSections(String text) {
        return null;
    }
}
