package app.text.convert;

import com.ibm.icu.text.Transliterator;

/**
 * Converts Chinese text between simplified and traditional characters, with ICU4J's "Hant-Hans"
 * and "Hans-Hant" transliterators.
 */
public class ScriptConverter {

    private static ScriptConverter simplified;
    private static ScriptConverter traditional;

    private final Transliterator transliterator;

    private ScriptConverter(String id) {
        this.transliterator = Transliterator.getInstance(id);
    }

    /** The text with its characters converted; null stays null. */
    public String convert(String value) {
        return value == null ? null : transliterator.transliterate(value);
    }

    /** The converter to simplified characters (flag true) or to traditional ones (false). */
    public static synchronized ScriptConverter getInstance(boolean flag) {
        if (flag) {
            if (simplified == null) {
                simplified = new ScriptConverter("Hant-Hans");
            }
            return simplified;
        }
        if (traditional == null) {
            traditional = new ScriptConverter("Hans-Hant");
        }
        return traditional;
    }
}
