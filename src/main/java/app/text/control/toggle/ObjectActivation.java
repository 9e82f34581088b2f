package app.text.control.toggle;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class object activation used by the sheet program.
 */
public class ObjectActivation {
    public static boolean isActive(ISolidObject iSolidObject) {
        return false;
    }

    public static void activate(ISolidObject iSolidObject) {
    }

    public static void deactivate() {
    }
}
