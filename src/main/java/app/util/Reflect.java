package app.util;

import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class reflect used by the sheet program.
 */
public class Reflect {
    public static ChangeList invoke(String stringValue, Object objectValue, ISolidObject[] iSolidObjects) {
        return null;
    }
}
