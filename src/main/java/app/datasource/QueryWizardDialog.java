package app.datasource;

import app.model.sheet.Workbook;
import app.opendialog.OpenFileDialog;
import java.awt.Frame;

/**
 * Query wizard dialog.
 */
public class QueryWizardDialog {

    private Workbook workbook;
    private Frame frame;
    private Object value;
    private OpenFileDialog openFileDialog;

    public QueryWizardDialog(Workbook workbook, Frame frame, boolean flag, Object value, int n, OpenFileDialog openFileDialog) {
        this.workbook = workbook;
        this.frame = frame;
        this.value = value;
        this.openFileDialog = openFileDialog;
    }
}
