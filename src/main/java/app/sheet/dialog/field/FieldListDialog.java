package app.sheet.dialog.field;

import app.model.sheet.Workbook;
import app.pivot.field.PivotField;
import app.core.model.PivotItem;

/**
 * FieldListDialog of the sheet (app.sheet.dialog.field).
 */
public class FieldListDialog {
    private int type;
    private Object info;
    private PivotField[] tmp;
    private PivotItem c;
    private Object p0;
    private Object p5;
    private Object p4;
    private boolean p3;
    private boolean p2;
    private Object p1;
    private Workbook workbook;
    private boolean visible;

    public FieldListDialog(Workbook workbook, Object p1, boolean p2, boolean p3, Object p4, Object p5) {
        this.workbook = workbook;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
        this.p5 = p5;
    }

    public FieldListDialog(Object p0, PivotItem c, PivotField[] tmp, Object info, int type) {
        this.p0 = p0;
        this.c = c;
        this.tmp = tmp;
        this.info = info;
        this.type = type;
    }

    public void setVisible(boolean p0) {
        this.visible = p0;
    }
}
