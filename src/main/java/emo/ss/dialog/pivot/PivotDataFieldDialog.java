package emo.ss.dialog.pivot;

/**
 * The pivot data field dialog class of the spreadsheet: it keeps the choices it is given and hands
 * them back.
 */
public class PivotDataFieldDialog {
    private boolean visible;
    private Object frame;
    private app.pivot.field.PivotField field;
    private app.pivot.field.CellSet def;
    private app.core.model.PivotItem ds;

    public PivotDataFieldDialog(Object frame, app.pivot.field.PivotField field, app.pivot.field.CellSet def,
            app.core.model.PivotItem ds) {
        this.frame = frame;
        this.field = field;
        this.def = def;
        this.ds = ds;
    }

    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
