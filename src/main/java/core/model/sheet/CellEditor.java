package core.model.sheet;

/**
 * The in-cell editor of a workbook: whether it may be used and the editor component.
 */
public class CellEditor {

    private boolean enabled = true;
    private Object editor;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Object getEditor() {
        return editor;
    }

    public void setEditor(Object editor) {
        this.editor = editor;
    }
}
