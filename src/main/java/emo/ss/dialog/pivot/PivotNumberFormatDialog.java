package emo.ss.dialog.pivot;

import app.core.model.PivotItem;

/**
 * The pivot number format dialog class of the spreadsheet: it keeps the choices it is given and
 * hands them back.
 */
public class PivotNumberFormatDialog {
    private boolean visible;
    private Object frame;
    private int index;
    private Object def;
    private PivotItem ds;

    public PivotNumberFormatDialog(Object a0, int a1, Object a2, PivotItem a3) {
        this.frame = a0;
        this.index = a1;
        this.def = a2;
        this.ds = a3;
    }


    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
