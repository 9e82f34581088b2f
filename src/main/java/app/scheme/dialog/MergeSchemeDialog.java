package app.scheme.dialog;

import app.model.sheet.Workbook;
import java.awt.Frame;

/**
 * Class merge scheme dialog used by the sheet program.
 */
public class MergeSchemeDialog {
    Frame frame;
    SchemeManagerDialog schemeManagerDialog;
    Workbook workbook;

    public MergeSchemeDialog() {
    }

    public MergeSchemeDialog(Frame frame, SchemeManagerDialog schemeManagerDialog, Workbook workbook) {
        this.frame = frame;
        this.schemeManagerDialog = schemeManagerDialog;
        this.workbook = workbook;
    }
}
