package app.macro.record.shape;

import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;

/**
 * Class object recorder used by the sheet program.
 */
public class ObjectRecorder {
    public static void recordStopEdit(AppContext context, ISolidObject commentObject, boolean flag) {
    }

    public static void recordChangePosition(AppContext context, int direct) {
    }
}
