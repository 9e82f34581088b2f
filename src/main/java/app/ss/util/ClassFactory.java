package app.ss.util;

import emo.system.AppContext;

/**
 * Class class factory used by the sheet program.
 */
public class ClassFactory {
    public static Object create(String stringValue) {
        return null;
    }

    public static Object createArray(String stringValue, int len) {
        return null;
    }

    public static Object createWithContext(String stringValue, AppContext context) {
        return null;
    }
}
