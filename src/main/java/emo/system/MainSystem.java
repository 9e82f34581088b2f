package emo.system;

import java.util.HashMap;
import java.util.Map;

/**
 * The system part of the main control: the current document and view, the workspace, and the
 * targets of a reference being picked with the mouse (for a formula or a dialog's range box).
 */
public class MainSystem {

    public Object currentDocument;
    public Object activeView;
    public Object workspace;
    public Object referenceListener;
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

    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }
}
