package app.chart.dialog.common;

import app.dialog.FormatDialog;
import app.input.SheetView;

import java.awt.Frame;

/**
 * Opens the format dialog of a sheet view on one of its pages: 0 styles, 1 borders, 2 patterns.
 */
public class StyleDialogs {

    /** The Format Cells dialog (as Format > Cells, 572, opens it) on the given page: OK writes the selection. */
    private static void showCells(Frame owner, SheetView view, int tab) {
        new FormatDialog(owner, view.getContext().getDocumentControl().getActiveDocument(),
                new app.border.FormatSettingsHandler(view.getContext()), tab).setVisible(true);
    }

    /** Format > Style...: the style dialog of the selection (StyleDialogController). */
    public static void showStyleDialog(Frame owner, SheetView view) {
        new app.border.StyleDialogController(view).showDialog(owner);
    }

    public static void showBorderDialog(Frame owner, SheetView view) {
        showCells(owner, view, 1);
    }

    public static void showPatternDialog(Frame owner, SheetView view) {
        showCells(owner, view, 2);
    }
}
