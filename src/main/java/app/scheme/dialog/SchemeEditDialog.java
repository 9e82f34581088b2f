package app.scheme.dialog;

import app.model.sheet.Workbook;
import java.awt.Frame;

/**
 * Class scheme edit dialog used by the sheet program.
 */
public class SchemeEditDialog {
    Frame frame;
    SchemeManagerDialog schemeManagerDialog;
    Workbook workbook;
    String stringValue;

    public SchemeEditDialog() {
    }

    public SchemeEditDialog(Frame frame, SchemeManagerDialog schemeManagerDialog, Workbook workbook, String stringValue, boolean flag) {
        this.frame = frame;
        this.schemeManagerDialog = schemeManagerDialog;
        this.workbook = workbook;
        this.stringValue = stringValue;
    }
}
