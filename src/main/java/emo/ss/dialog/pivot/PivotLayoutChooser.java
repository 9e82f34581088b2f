package emo.ss.dialog.pivot;

import app.pivot.field.CellSet;

/**
 * The class type of PivotLayoutChooser.
 */
public class PivotLayoutChooser {
    public PivotLayoutChooser(PivotGuideThreeDialog a0, CellSet a1) {
    }
}
