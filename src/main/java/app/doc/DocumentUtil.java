package app.doc;

import app.text.view.DocumentView;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finds the text view that edits the text of drawing objects, and the text view that is active in
 * a main control. Views register themselves for the object whose text they show.
 */
public class DocumentUtil {

    private static final Map<ISolidObject, DocumentView> VIEWS = new WeakHashMap<>();
    private static final Map<AppContext, Object> ACTIVE = new WeakHashMap<>();

    public static synchronized void registerView(ISolidObject object, DocumentView view) {
        VIEWS.put(object, view);
    }

    public static synchronized void setActiveView(AppContext context, Object view) {
        ACTIVE.put(context, view);
    }

    /** The text view of the first of the objects that has one, or null. */
    public static synchronized DocumentView findView(ISolidObject[] objects) {
        if (objects == null) {
            return null;
        }
        for (ISolidObject o : objects) {
            DocumentView v = o == null ? null : VIEWS.get(o);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The text view active in the main control, or null. */
    public static synchronized DocumentView getActiveView(AppContext context) {
        Object view = ACTIVE.get(context);
        return view instanceof DocumentView ? (DocumentView) view : null;
    }
}
