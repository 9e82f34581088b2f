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

    public PivotOptionsPanel(PivotGuideThreeDialog a0, CellSet a1) {
        this.thisValue = a0;
        this.pivotModel = a1;
    }


    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
