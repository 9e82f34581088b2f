package emo.ss.dialog.pivot;

/**
 * The pivot field dialog class of the spreadsheet: it keeps the choices it is given and hands them
 * back.
 */
public class PivotFieldDialog {
    private boolean visible;

    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
