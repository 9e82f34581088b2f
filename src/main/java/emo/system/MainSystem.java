package emo.system;

import java.util.HashMap;
import java.util.Map;

/**
 * The system part of the main control: the current document and view, the workspace, and the
 * targets of a reference being picked with the mouse (for a formula or a dialog's range box).
 */
public class MainSystem {

    public emo.doors.DocumentModel currentDocument;
    public Object activeView;
    public Workspace workspace = new Workspace();
    public java.awt.event.ActionListener referenceListener;
    public int referenceFlags;
    public EditTarget editTarget;
    public EditTarget[] editTargets;
    public EditTarget pendingTarget;
    public int activeSheetIndex;
    private final Map<Object, Object> values = new HashMap<Object, Object>();
    private int refreshCount;

    public Object get(Object key) {
        return values.get(key);
    }

    public void put(Object key, Object value) {
        values.put(key, value);
    }

    /** The edit targets of a document (kind 0 for all kinds). */
    public EditTarget[] findTargets(Object document, int kind, Object except) {
        java.util.List<EditTarget> r = new java.util.ArrayList<EditTarget>();
        if (editTargets != null) {
            for (EditTarget t : editTargets) {
                if (t != null && t != except && t.document == document && (kind == 0 || t.kind == kind)) {
                    r.add(t);
                }
            }
        }
        return r.toArray(new EditTarget[0]);
    }

    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    /** Where a reference is picked: the current document and its active view. */
    public class Workspace {
        public emo.doors.DocumentModel document;

        /** The view of the workspace (kind 3: the sheet view). */
        public Object lookup(int kind, Object key) {
            return activeView;
        }
    }
}
