package emo.ss.dialog.format;

import app.border.RowColumnSizeHandler;
import app.dialog.DialogData;
import java.awt.Frame;

/**
 * The class type of SizeDialog.
 */
public class SizeDialog {
    private boolean visible;

    public SizeDialog(Frame a0, DialogData a1, RowColumnSizeHandler a2) {
    }


    public void setVisible(boolean flag) {
        this.visible = flag;
    }
}
