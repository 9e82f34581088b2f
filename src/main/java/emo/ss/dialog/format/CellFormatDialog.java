package emo.ss.dialog.format;

import app.border.FormatSettingsHandler;
import emo.doors.DocumentModel;
import java.awt.Frame;

/**
 * The cell format dialog class of the spreadsheet: it keeps the choices it is given and hands them
 * back.
 */
public class CellFormatDialog {
    private int result;
    private Frame frame;
    private DocumentModel document;
    private FormatSettingsHandler thisValue;
    private int page;

    public CellFormatDialog(Frame a0, DocumentModel a1, FormatSettingsHandler a2, int a3) {
        this.frame = a0;
        this.document = a1;
        this.thisValue = a2;
    }

    public CellFormatDialog(Frame a0, DocumentModel a1, FormatSettingsHandler a2, int a3, int a4) {
        this.frame = a0;
        this.document = a1;
        this.thisValue = a2;
        this.page = a4;
    }


    public void show() {
    }

    public int getResult() {
        return result;
    }
}
