package emo.system.link.core;

import emo.doors.DocumentModel;
import emo.interfaces.graphics.ISolidObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Support of the links for pasting and range changes: the pasted objects whose links are to be
 * updated, the documents of a root, and the change notices.
 */
public final class LinkSupport {

    private static final List<ISolidObject> updated = new ArrayList<ISolidObject>();
    private static int changes;

    private LinkSupport() {
    }

    /** Records pasted objects whose links are updated. */
    public static void update(ISolidObject[] objects) {
        if (objects != null) {
            for (ISolidObject o : objects) {
                updated.add(o);
            }
        }
    }

    public static List<ISolidObject> getUpdated() {
        return new ArrayList<ISolidObject>(updated);
    }

    /** The document named target among the documents of the root's main control. */
    public static DocumentModel findDocument(Object root, String target) {
        emo.system.AppContext c = root instanceof DocumentModel ? ((DocumentModel) root).getAppContext()
                : emo.system.AppContext.of(root);
        return c == null ? null : c.getDocumentManager().findDocument(target);
    }

    /** The count of link changes so far (the info passed with a notice). */
    public static int getChangeInfo(Object root) {
        return changes;
    }

    public static void notifyChanged(Object root, int info) {
        changes = info + 1;
    }
}
