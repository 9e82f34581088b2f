package app.util;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class reflect used by the sheet program.
 */
public class Reflect {
    public static Object invoke(String stringValue, Object objectValue, ISolidObject[] objects) {
        return null;
    }
}
