package emo.ss.dialog.pivot;

/**
 * The class type of PivotFilterDialog.
 */
public class PivotFilterDialog {
    public void show() {
    }
}
