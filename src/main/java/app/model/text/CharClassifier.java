package app.model.text;

import static emo.system.Values.*;

/**
 * The CharClassifier of the spreadsheet model.
 */
public class CharClassifier {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    /** Values kept by the static members. */
    private static final java.util.Map<String, Object> SHARED = new java.util.HashMap<>();

    public static boolean isEastAsian(char ch) {
        return vflag(SHARED, vkey("EastAsian", ch));
    }
}
