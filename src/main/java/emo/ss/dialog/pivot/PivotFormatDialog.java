package emo.ss.dialog.pivot;

import app.core.model.PivotItem;
import app.input.SheetView;

/**
 * The pivot format dialog class of the spreadsheet: it keeps the choices it is given and hands
 * them back.
 */
public class PivotFormatDialog {
    private Object frame;
    private SheetView activeView;
    private PivotItem ds;
    public PivotFormatDialog(Object a0, SheetView a1, PivotItem a2) {
        this.frame = a0;
        this.activeView = a1;
        this.ds = a2;
    }


    public void show() {
    }
}
