package app.ss.util;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class selection util used by the sheet program.
 */
public class SelectionUtil {
    /** The object as a selection (an array of the one object; empty for null). */
    public static Object wrap(ISolidObject obj) {
        return obj == null ? new ISolidObject[0] : new ISolidObject[] {obj};
    }

    public static ISolidObject[] filterObjects(ISolidObject[] selectedobs) {
        return selectedobs;
    }

    public static ISolidObject[] filter(ISolidObject[] selectedObjects) {
        return selectedObjects;
    }

    public static ISolidObject[] ungroup(ISolidObject[] iSolidObjects) {
        return iSolidObjects;
    }

    public static ISolidObject[] flatten(ISolidObject[] iSolidObjects) {
        return iSolidObjects;
    }

    /** The status bar text for the selected object: its name. */
    public static String getStatusText(ISolidObject iSolidObject) {
        return getName(iSolidObject);
    }

    public static String getName(ISolidObject iSolidObject) {
        return iSolidObject == null ? "" : String.valueOf(iSolidObject);
    }

    public static String getObjectName(ISolidObject object) {
        return null;
    }

    public static ISolidObject[] filterSelected(ISolidObject[] iSolidObjects) {
        return null;
    }

    /** The selected objects as the chart commands take them: null when none is selected. */
    public static ISolidObject[] normalize(ISolidObject[] selectedObjects) {
        return selectedObjects == null || selectedObjects.length == 0 ? null : selectedObjects;
    }

    public static ISolidObject[] filterSelection(ISolidObject[] selectedObjects) {
        return null;
    }
}
