package emo.ss.dialog.pivot;

import app.core.model.PivotItem;
import app.input.SheetView;

/**
 * The class type of PivotResultDialog.
 */
public class PivotResultDialog {
    private boolean visible;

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
