package app.scheme.dialog;

import app.model.sheet.Workbook;
import java.awt.Frame;

/**
 * Class summary scheme dialog used by the sheet program.
 */
public class SummarySchemeDialog {
    Frame frame;
    SchemeManagerDialog schemeManagerDialog;
    Workbook workbook;

    public SummarySchemeDialog() {
    }

    public SummarySchemeDialog(Frame frame, SchemeManagerDialog schemeManagerDialog, Workbook workbook) {
        this.frame = frame;
        this.schemeManagerDialog = schemeManagerDialog;
        this.workbook = workbook;
    }
}
