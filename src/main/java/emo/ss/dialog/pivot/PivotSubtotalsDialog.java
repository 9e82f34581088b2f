package emo.ss.dialog.pivot;

import app.core.model.PivotItem;

/**
 * The pivot subtotals dialog class of the spreadsheet: it keeps the choices it is given and hands
 * them back.
 */
public class PivotSubtotalsDialog {
    private Object frame;
    private PivotItem ds;
    public PivotSubtotalsDialog(Object a0, PivotItem a1) {
        this.frame = a0;
        this.ds = a1;
    }


    public void show() {
    }
}
