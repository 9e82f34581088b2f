package app.ss.util;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class selection util used by the sheet program.
 */
public class SelectionUtil {
    public static Object wrap(ISolidObject iSolidObject) {
        return null;
    }

    public static ISolidObject[] filterObjects(ISolidObject[] iSolidObjects) {
        return null;
    }

    public static ISolidObject[] filter(ISolidObject[] iSolidObjects) {
        return null;
    }

    public static ISolidObject[] ungroup(ISolidObject[] iSolidObjects) {
        return null;
    }

    public static ISolidObject[] flatten(ISolidObject[] iSolidObjects) {
        return null;
    }

    public static String getStatusText(ISolidObject iSolidObject) {
        return null;
    }

    public static String getName(ISolidObject iSolidObject) {
        return null;
    }
}
