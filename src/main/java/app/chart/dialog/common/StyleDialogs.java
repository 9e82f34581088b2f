package app.chart.dialog.common;

import app.input.SheetView;
import java.awt.Frame;

/**
 * Style dialogs.
 */
public class StyleDialogs {

    public static void showStyleDialog(Frame frame, SheetView sheetView) {
    }

    public static void showBorderDialog(Frame frame, SheetView sheetView) {
    }

    public static void showPatternDialog(Frame frame, SheetView sheetView) {
    }
}
