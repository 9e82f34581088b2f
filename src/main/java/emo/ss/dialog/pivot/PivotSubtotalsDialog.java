package emo.ss.dialog.pivot;

/**
 * The class type of PivotSubtotalsDialog.
 */
public class PivotSubtotalsDialog {
    public void show() {
    }
}
