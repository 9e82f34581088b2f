package app.sheet.dialog.field;

import java.awt.Frame;

import app.sheet.pivot.layout.SheetHitUtil;

/**
 * Groups the items of the pivot field under the active cell (the row or column header cells
 * selected), through the pivot layout's grouping.
 */
public class FieldGroupDialog {
    private final Frame owner;
    private final FieldSelection selection;

    public FieldGroupDialog(Frame owner, FieldSelection selection) {
        this.owner = owner;
        this.selection = selection;
    }

    /** Groups through the pivot layout's grouping at the active cell (SheetHitUtil.showPivotDialog). */
    public void show() {
        SheetHitUtil.showPivotDialog(selection.getSheet(), false);
    }
}
