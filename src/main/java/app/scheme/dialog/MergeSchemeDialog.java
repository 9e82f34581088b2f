package app.scheme.dialog;

import app.model.sheet.Workbook;
import java.awt.Frame;

/**
 * Class merge scheme dialog used by the sheet program.
 */
public class MergeSchemeDialog {
    public MergeSchemeDialog() {
    }

    public MergeSchemeDialog(Frame frame, SchemeManagerDialog schemeManagerDialog, Workbook workbook) {
    }
}
