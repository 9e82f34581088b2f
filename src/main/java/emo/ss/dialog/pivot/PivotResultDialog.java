package emo.ss.dialog.pivot;

import app.core.model.PivotItem;
import app.input.SheetView;

/**
 * The pivot result dialog class of the spreadsheet: it keeps the choices it is given and hands
 * them back.
 */
public class PivotResultDialog {
    private boolean visible;
    private SheetView sv;
    private Object frame;
    private PivotItem obj;

    public PivotResultDialog(SheetView a0, Object a1, PivotItem a2) {
        this.sv = a0;
        this.frame = a1;
        this.obj = a2;
    }


    public void setVisible(boolean flag) {
        this.visible = flag;
    }

    public void show() {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPivot(SheetView sheetView, PivotItem pivotItem) {
    }

    public void refreshFields() {
    }

    public void refreshView() {
    }

    public void refreshLayout() {
    }
}
