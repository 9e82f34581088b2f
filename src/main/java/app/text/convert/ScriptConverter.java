package app.text.convert;

import app.input.ViewLink;

/**
 * Class script converter used by the sheet program.
 */
public class ScriptConverter {
    public Object convert(String stringValue) {
        return null;
    }

    public static ViewLink getInstance(boolean flag) {
        return null;
    }
}
