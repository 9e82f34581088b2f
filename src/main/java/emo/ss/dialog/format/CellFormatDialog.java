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

    public CellFormatDialog(Frame frame, DocumentModel document, FormatSettingsHandler formatSettingsHandler, int mode) {
        this.frame = frame;
        this.document = document;
        this.thisValue = formatSettingsHandler;
    }

    public CellFormatDialog(Frame frame, DocumentModel document, FormatSettingsHandler formatSettingsHandler, int mode, int page) {
        this.frame = frame;
        this.document = document;
        this.thisValue = formatSettingsHandler;
        this.page = page;
    }


    public void show() {
    }

    public int getResult() {
        return result;
    }
}
