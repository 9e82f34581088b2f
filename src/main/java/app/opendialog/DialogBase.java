package app.opendialog;

import emo.system.AppContext;
import java.awt.Frame;
import javax.swing.JDialog;

/**
 * Class dialog base used by the sheet program.
 */
public class DialogBase {
    AppContext appContext;
    Frame frame;
    JDialog jDialog;

    public DialogBase() {
    }

    public DialogBase(AppContext appContext, Frame frame, boolean flag, boolean flag2) {
        this.appContext = appContext;
        this.frame = frame;
    }

    public DialogBase(AppContext appContext, JDialog jDialog, boolean flag, boolean flag2) {
        this.appContext = appContext;
        this.jDialog = jDialog;
    }
}
