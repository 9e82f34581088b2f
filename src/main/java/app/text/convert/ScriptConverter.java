package app.text.convert;

/**
 * Converts Chinese text between simplified and traditional characters. The conversion is ICU4J's
 * (com.ibm.icu:icu4j, the "Hant-Hans" and "Hans-Hant" transliterators), looked up at run time;
 * where ICU4J is not on the class path the text is left as it is.
 */
public class ScriptConverter {

    private static ScriptConverter simplified;
    private static ScriptConverter traditional;

    private final Object transliterator;
    private final java.lang.reflect.Method transliterate;

    private ScriptConverter(String id) {
        Object t = null;
        java.lang.reflect.Method m = null;
        try {
            Class<?> c = Class.forName("com.ibm.icu.text.Transliterator");
            t = c.getMethod("getInstance", String.class).invoke(null, id);
            m = c.getMethod("transliterate", String.class);
        } catch (ReflectiveOperationException | LinkageError e) {
            t = null;
            m = null;
        }
        this.transliterator = t;
        this.transliterate = m;
    }

    /** Whether the conversion is available (ICU4J present). */
    public boolean isAvailable() {
        return transliterator != null;
    }

    /** The text with its characters converted; null stays null. */
    public String convert(String value) {
        if (value == null || transliterator == null) {
            return value;
        }
        try {
            return (String) transliterate.invoke(transliterator, value);
        } catch (ReflectiveOperationException e) {
            return value;
        }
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
