package app.object.edit;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class object util used by the sheet program.
 */
public class ObjectUtil {
    public static Object getGroupOf(ISolidObject iSolidObject) {
        return null;
    }

    /** The group that holds the object, or null when it stands alone. */
    public static Object findOwner(ISolidObject iSolidObject) {
        return iSolidObject == null ? null : iSolidObject.getGroup();
    }
}
