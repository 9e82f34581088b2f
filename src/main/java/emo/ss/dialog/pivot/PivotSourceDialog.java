package emo.ss.dialog.pivot;

import app.input.SheetView;
import app.shape.SheetTableView;

/**
 * The pivot source dialog class of the spreadsheet: it keeps the choices it is given and hands
 * them back.
 */
public class PivotSourceDialog {
    private boolean visible;
    private Object frame;
    private SheetView table;
    private SheetTableView list;

    public PivotSourceDialog(Object a0, SheetView a1, SheetTableView a2) {
        this.frame = a0;
        this.table = a1;
        this.list = a2;
    }


    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
