package emo.ss.dialog.pivot;

import app.core.model.PivotItem;
import app.input.SheetView;
import app.pivot.field.CellSet;
import app.shape.SheetTableView;

/**
 * The pivot layout dialog class of the spreadsheet: it keeps the choices it is given and hands
 * them back.
 */
public class PivotLayoutDialog {
    private boolean visible;
    private Object frame;
    private PivotItem ds;
    private SheetView table;
    private CellSet pivotModel;
    private boolean trueValue;
    private SheetTableView list;

    public PivotLayoutDialog(Object a0, PivotItem a1) {
        this.frame = a0;
        this.ds = a1;
    }

    public PivotLayoutDialog(Object a0, SheetView a1, CellSet a2, boolean a3, SheetTableView a4) {
        this.frame = a0;
        this.table = a1;
        this.pivotModel = a2;
        this.trueValue = a3;
        this.list = a4;
    }


    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
