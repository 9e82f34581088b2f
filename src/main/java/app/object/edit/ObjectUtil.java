package app.object.edit;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class object util used by the sheet program.
 */
public class ObjectUtil {
    public static Object getGroupOf(ISolidObject iSolidObject) {
        return null;
    }

    public void findOwner(ISolidObject iSolidObject) {
    }
}
