package emo.ss.dialog.pivot;

/**
 * The class type of PivotDataFieldDialog.
 */
public class PivotDataFieldDialog {
    private boolean visible;

    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
