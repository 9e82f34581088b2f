package emo.ss.dialog.format;

import app.border.FormatSettingsHandler;
import emo.doors.DocumentModel;
import java.awt.Frame;

/**
 * The class type of CellFormatDialog.
 */
public class CellFormatDialog {
    private int result;

    public CellFormatDialog(Frame a0, DocumentModel a1, FormatSettingsHandler a2, int a3) {
    }

    public CellFormatDialog(Frame a0, DocumentModel a1, FormatSettingsHandler a2, int a3, int a4) {
    }


    public void show() {
    }

    public int getResult() {
        return result;
    }
}
