package emo.ss.dialog.format;

import app.border.AutoFormatAction;
import app.core.model.PivotItem;
import emo.system.AppContext;
import java.awt.Frame;

/**
 * The sp auto format dialog class of the spreadsheet: it keeps the choices it is given and hands
 * them back.
 */
public class SpAutoFormatDialog {
    private boolean visible;
    private Frame parent;
    private PivotItem pivotItem;
    private AppContext app;
    private boolean trueValue;
    private AutoFormatAction thisValue;

    public SpAutoFormatDialog(Frame a0, PivotItem a1) {
        this.parent = a0;
        this.pivotItem = a1;
    }

    public SpAutoFormatDialog(AppContext a0, Frame a1, boolean a2, AutoFormatAction a3) {
        this.app = a0;
        this.parent = a1;
        this.trueValue = a2;
        this.thisValue = a3;
    }


    public void setVisible(boolean flag) {
        this.visible = flag;
    }

    public void show() {
    }
}
