package app.util;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class group util used by the sheet program.
 */
public class GroupUtil {
    public static ISolidObject[] ungroup(ISolidObject[] iSolidObjects) {
        return null;
    }
}
