package app.dialog.border;

import app.border.BorderDialogHandler;
import app.dialog.FormatDialog;
import app.style.border.BorderSettings;

import java.awt.Frame;
import javax.swing.JDialog;

/**
 * The Borders dialog of the selected cells, opened with the current border settings; its handler
 * applies the result.
 * <p>
 * Its pages are the border page of the program's one Format Cells dialog ({@link FormatDialog}),
 * opened with this handler and settings: OK there writes the borders through
 * {@link BorderDialogHandler#applyBorderSettings}. {@link #isConfirmed()} says how it was closed.
 */
public class BorderDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private boolean confirmed;

    public BorderDialog(Frame owner, boolean modal, int tab, BorderSettings settings, BorderDialogHandler handler) {
        super(owner, modal);
        FormatDialog pages = new FormatDialog(owner, handler, settings);
        pages.setVisible(true);
        confirmed = pages.isConfirmed();
        if (confirmed) {
            onOk();
        }
        dispose();
    }

    /** What OK does besides what the border page writes. */
    protected void onOk() {
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    private static java.awt.Color gridColor = java.awt.Color.LIGHT_GRAY;

    /** The colour the dialog shows for the sheet's gridlines. */
    public static void setGridColor(java.awt.Color color) {
        gridColor = color;
    }

    public static java.awt.Color getGridColor() {
        return gridColor;
    }
}
