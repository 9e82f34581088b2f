package app.res.text.undo;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class undo names used by the sheet program.
 */
public class UndoNames {
    public static Object[] names;

    public static String getPresentationName(ISolidObject solidObject) {
        return null;
    }
}
