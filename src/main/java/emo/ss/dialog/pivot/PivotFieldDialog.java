package emo.ss.dialog.pivot;

/**
 * The class type of PivotFieldDialog.
 */
public class PivotFieldDialog {
    private boolean visible;

    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
