package app.autofill;

import app.model.sheet.Workbook;

import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

/**
 * Shown when a drag-fill would cut through merged cells of another size: the fill cannot run, and
 * the user is told why. hintType says which way the fill went (0 down, 1 right, 2 up, 3 left).
 */
final class MergedFillDialog {

    static final String MESSAGE = "To do this, all the merged cells need to be the same size.";

    private MergedFillDialog() {
    }

    /** @return 0: nothing was filled */
    static int show(Workbook book, int hintType) {
        // The area was left for a following fill; none follows, so it is dropped.
        MergeArea.pendingSource = null;
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(null, MESSAGE, "Fill", JOptionPane.WARNING_MESSAGE);
        }
        return 0;
    }
}
