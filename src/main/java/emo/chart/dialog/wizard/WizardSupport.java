package emo.chart.dialog.wizard;

import app.input.SheetView;

/**
 * The class type of WizardSupport.
 */
public class WizardSupport {
    public static void reset(SheetView sheetView) {
    }
}
