package emo.ss.dialog.pivot;

/**
 * The class type of PivotLayoutDialog.
 */
public class PivotLayoutDialog {
    private boolean visible;

    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
