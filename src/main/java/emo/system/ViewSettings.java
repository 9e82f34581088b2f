package emo.system;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings of the views that the application controller reads and sets: the tool mode, the
 * enabled tools, the open dialog and whether to recalculate on change.
 */
public class ViewSettings {

    public boolean recalcOnChange = true;
    public float zoom = 1f;
    public Object activeDialog;
    private int mode;
    private int refreshCount;
    private final Set<Integer> tools = new HashSet<Integer>();

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public int getViewMode() {
        return mode;
    }

    public void enableTool(int id) {
        tools.add(id);
    }

    public boolean isToolEnabled(int id) {
        return tools.contains(id);
    }

    /** The input state of a document: 0 for ready, 1 while its workbook is being edited. */
    public int getInputState(emo.doors.DocumentModel document) {
        return document == null ? 0 : mode;
    }

    public void reset() {
        mode = 0;
        tools.clear();
        activeDialog = null;
    }

    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }
}
