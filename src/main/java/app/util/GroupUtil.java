package app.util;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class group util used by the sheet program.
 */
public class GroupUtil {
    public static Object[] ungroup(ISolidObject[] iSolidObjects) {
        return null;
    }
}
