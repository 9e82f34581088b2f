package emo.ss.dialog.pivot;

/**
 * The class type of PivotNumberFormatDialog.
 */
public class PivotNumberFormatDialog {
    private boolean visible;

    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
