package app.shape.edit;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class object arranger used by the sheet program.
 */
public class ObjectArranger {
    public static void arrange(ISolidObject[] iSolidObjects, ISolidObject[] iSolidObjects2) {
    }

    public static void matchObjects(ISolidObject[] iSolidObjects, ISolidObject[] iSolidObjects2) {
    }
}
