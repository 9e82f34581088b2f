package app.common.number;

/**
 * Number parser.
 */
public class NumberParser {

    public static float parseDouble(Object value) {
        return 0f;
    }

    public static Double parse(String text) {
        return null;
    }
}
