package app.doc;

import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;

/**
 * Document util.
 */
public class DocumentUtil {

    public void findView(ISolidObject[] iSolidObjects) {
    }

    public static Object getActiveView(AppContext appContext) {
        return null;
    }
}
