package emo.ss.dialog.pivot;

import app.core.model.PivotItem;

/**
 * The pivot field dialog class of the spreadsheet: it keeps the choices it is given and hands them
 * back.
 */
public class PivotFieldDialog {
    private boolean visible;
    private Object frame;
    private Object field;
    private Object def;
    private PivotItem ds;

    public PivotFieldDialog(Object a0, Object a1, Object a2, PivotItem a3, boolean a4) {
        this.frame = a0;
        this.field = a1;
        this.def = a2;
        this.ds = a3;
    }


    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
