package emo.ss.dialog.pivot;

/**
 * The pivot advanced field dialog class of the spreadsheet: it keeps the choices it is given and
 * hands them back.
 */
public class PivotAdvancedFieldDialog {
    private boolean visible;
    private Object frame;
    private app.pivot.field.PivotField field;
    private app.core.model.PivotItem ds;

    public PivotAdvancedFieldDialog(Object frame, app.pivot.field.PivotField field, app.core.model.PivotItem ds) {
        this.frame = frame;
        this.field = field;
        this.ds = ds;
    }

    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
