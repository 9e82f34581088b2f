package emo.ss.dialog.pivot;

import app.model.sheet.SheetModel;
import app.pivot.field.PivotField;
import app.sheet.pivot.layout.PivotItemModel;

/**
 * The group dialog class of the spreadsheet: it keeps the choices it is given and hands them back.
 */
public class GroupDialog {
    private Object mainFrame;
    private SheetModel view;
    private app.core.model.PivotItem obj;
    private PivotField field;
    private boolean isDate;
    public GroupDialog(Object a0, SheetModel a1, app.core.model.PivotItem a2, PivotField a3, boolean a4) {
        this.mainFrame = a0;
        this.view = a1;
        this.obj = a2;
        this.field = a3;
        this.isDate = a4;
    }


    public void show() {
    }
}
