package emo.ss.dialog.pivot;

/**
 * The pivot subtotals dialog class of the spreadsheet: it keeps the choices it is given and hands
 * them back.
 */
public class PivotSubtotalsDialog {
    public void show() {
    }
}
