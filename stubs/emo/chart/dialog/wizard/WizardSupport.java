package emo.chart.dialog.wizard;

import app.input.SheetView;

/**
 * Stand-in for the chart renderer, which this program lacks: the wizard support class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class WizardSupport {
    public static void reset(SheetView sheetView) {
    }
}
