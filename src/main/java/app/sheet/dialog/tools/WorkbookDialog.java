package app.sheet.dialog.tools;

/**
 * WorkbookDialog of the sheet (app.sheet.dialog.tools).
 */
public class WorkbookDialog {
    private Object p1;
    private Object mainControl;

    public WorkbookDialog(Object mainControl, Object p1) {
        this.mainControl = mainControl;
        this.p1 = p1;
    }

    public Object show() {
        return null;
    }
}
