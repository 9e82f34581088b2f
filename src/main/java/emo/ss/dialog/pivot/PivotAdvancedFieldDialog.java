package emo.ss.dialog.pivot;

/**
 * The class type of PivotAdvancedFieldDialog.
 */
public class PivotAdvancedFieldDialog {
    private boolean visible;

    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
