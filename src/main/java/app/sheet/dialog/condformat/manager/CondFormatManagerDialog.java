package app.sheet.dialog.condformat.manager;

import app.border.CondFormatHandler;
import app.model.sheet.SheetModel;
import java.awt.Frame;

/**
 * CondFormatManagerDialog of the sheet (app.sheet.dialog.condformat.manager).
 */
public class CondFormatManagerDialog {
    private SheetModel sheetModel;
    private CondFormatHandler p2;
    private String p1;
    private Frame ownerFrame;

    public CondFormatManagerDialog(Frame ownerFrame, String p1, CondFormatHandler p2, SheetModel sheetModel) {
        this.ownerFrame = ownerFrame;
        this.p1 = p1;
        this.p2 = p2;
        this.sheetModel = sheetModel;
    }

    public void show() {
    }
}
