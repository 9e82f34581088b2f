package emo.ss.dialog.format;

import app.border.AutoFormatAction;
import app.core.model.PivotItem;
import emo.system.AppContext;
import java.awt.Frame;

/**
 * The class type of SpAutoFormatDialog.
 */
public class SpAutoFormatDialog {
    public SpAutoFormatDialog(Frame a0, PivotItem a1) {
    }

    public SpAutoFormatDialog(AppContext a0, Frame a1, boolean a2, AutoFormatAction a3) {
    }
}
