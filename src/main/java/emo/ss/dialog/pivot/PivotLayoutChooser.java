package emo.ss.dialog.pivot;

import app.pivot.field.CellSet;

/**
 * The class type of PivotLayoutChooser.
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
