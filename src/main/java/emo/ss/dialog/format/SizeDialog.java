package emo.ss.dialog.format;

import app.border.RowColumnSizeHandler;
import app.dialog.DialogData;
import java.awt.Frame;

/**
 * The size dialog class of the spreadsheet: it keeps the choices it is given and hands them back.
 */
public class SizeDialog {
    private boolean visible;
    private Frame f;
    private DialogData dlg;
    private RowColumnSizeHandler thisValue;

    public SizeDialog(Frame a0, DialogData a1, RowColumnSizeHandler a2) {
        this.f = a0;
        this.dlg = a1;
        this.thisValue = a2;
    }


    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
