package app.sheet.dialog.condformat;

import app.model.sheet.SheetModel;
import java.awt.Frame;

/**
 * CondFormatRuleDialog of the sheet (app.sheet.dialog.condformat).
 */
public class CondFormatRuleDialog {
    private Object p7;
    private Object p6;
    private SheetModel sheetModel;
    private int j;
    private int i;
    private Object p2;
    private String p1;
    private Frame ownerFrame;

    public CondFormatRuleDialog(Frame ownerFrame, String p1, Object p2, int i, int j, SheetModel sheetModel, Object p6, Object p7) {
        this.ownerFrame = ownerFrame;
        this.p1 = p1;
        this.p2 = p2;
        this.i = i;
        this.j = j;
        this.sheetModel = sheetModel;
        this.p6 = p6;
        this.p7 = p7;
    }

    public void show() {
    }
}
