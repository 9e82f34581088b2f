package emo.ss.dialog.pivot;

/**
 * The pivot advanced field dialog class of the spreadsheet: it keeps the choices it is given and
 * hands them back.
 */
public class PivotAdvancedFieldDialog {
    private boolean visible;

    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
