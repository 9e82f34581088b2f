package emo.ss.dialog.pivot;

import app.pivot.field.CellSet;

/**
 * The pivot options panel class of the spreadsheet: it keeps the choices it is given and hands
 * them back.
 */
public class PivotOptionsPanel {
    private boolean visible;
    private PivotGuideThreeDialog thisValue;
    private CellSet pivotModel;

    private Object frame;
    private app.core.model.PivotItem table;

    /** The options of an existing pivot table, opened from the Data menu. */
    public PivotOptionsPanel(Object frame, CellSet model, app.core.model.PivotItem table) {
        this.frame = frame;
        this.pivotModel = model;
        this.table = table;
    }

    public PivotOptionsPanel(PivotGuideThreeDialog a0, CellSet a1) {
        this.thisValue = a0;
        this.pivotModel = a1;
    }


    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
