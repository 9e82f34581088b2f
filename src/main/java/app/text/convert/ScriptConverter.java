package app.text.convert;

/**
 * Class script converter used by the sheet program.
 */
public class ScriptConverter {
    public String convert(String value) {
        return null;
    }

    public static ScriptConverter getInstance(boolean flag) {
        return null;
    }
}
