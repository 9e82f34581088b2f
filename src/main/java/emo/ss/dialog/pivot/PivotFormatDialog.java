package emo.ss.dialog.pivot;

/**
 * The class type of PivotFormatDialog.
 */
public class PivotFormatDialog {
    public void show() {
    }
}
