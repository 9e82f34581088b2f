package emo.ss.dialog.pivot;

import app.pivot.field.CellSet;

/**
 * The pivot layout chooser class of the spreadsheet: it keeps the choices it is given and hands
 * them back.
 */
public class PivotLayoutChooser {
    private boolean visible;
    private PivotGuideThreeDialog thisValue;
    private CellSet pivotModel;

    public PivotLayoutChooser(PivotGuideThreeDialog a0, CellSet a1) {
        this.thisValue = a0;
        this.pivotModel = a1;
    }


    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
