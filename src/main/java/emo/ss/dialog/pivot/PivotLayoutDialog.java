package emo.ss.dialog.pivot;

/**
 * The pivot layout dialog class of the spreadsheet: it keeps the choices it is given and hands
 * them back.
 */
public class PivotLayoutDialog {
    private boolean visible;

    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
