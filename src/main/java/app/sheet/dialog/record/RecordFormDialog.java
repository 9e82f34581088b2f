package app.sheet.dialog.record;

import app.input.SheetView;
import app.model.sheet.Workbook;
import app.overlay.PasteValidator;

import java.awt.Frame;

/**
 * The data form of the Data menu (PivotMenuHandler 234): shown for the list around the
 * selection of the workbook's active view, through PasteValidator, which checks the range and
 * opens app.autoform.AutoFormDialog on it.
 */
public class RecordFormDialog {

    private final Frame frame;
    private final Workbook workbook;

    public RecordFormDialog(Frame frame, Workbook workbook) {
        this.frame = frame;
        this.workbook = workbook;
    }

    /** Checks the selection and shows the form (or the message that tells why it cannot). */
    public void show() {
        SheetView view = workbook.getMainControl() == null ? null : workbook.getMainControl().getActiveView();
        if (view != null) {
            new PasteValidator(frame, view, null);
        }
    }
}
