package app.dialog.format;

import app.border.BorderDialog;
import app.border.FormatSettingsHandler;
import app.dialog.FormatDialog;
import app.format.style.PatternInfo;

import java.awt.Frame;

/**
 * The Format Cells dialog as the cell format data (BorderDialog, Ctrl+1) opens it on a tab: the
 * program's one Format Cells dialog ({@link FormatDialog} with the FormatSettingsHandler, as
 * Format > Cells opens it), so OK writes the changed fields to the selection. It shows itself
 * when made.
 */
public class FormatCellsDialog extends FormatDialog {

    private static final long serialVersionUID = 1L;

    public FormatCellsDialog(Frame owner, boolean modal, PatternInfo pattern, int tab, BorderDialog borders, boolean keyed) {
        super(owner, borders.getIMainControl().getDocumentControl().getActiveDocument(),
                new FormatSettingsHandler(borders.getIMainControl()), tab);
        setVisible(true);
    }
}
