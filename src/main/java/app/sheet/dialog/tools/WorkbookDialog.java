/*
 * Holds a main control and a parent; show opens nothing and always returns null.
 */
package app.sheet.dialog.tools;

/**
 * WorkbookDialog of the sheet (app.sheet.dialog.tools).
 */
public class WorkbookDialog {
    private Object parent;
    private Object mainControl;

    public WorkbookDialog(Object mainControl, Object parent) {
        this.mainControl = mainControl;
        this.parent = parent;
    }

    public Object show() {
        return null;
    }
}
