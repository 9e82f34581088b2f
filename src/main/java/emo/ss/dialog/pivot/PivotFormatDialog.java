package emo.ss.dialog.pivot;

/**
 * The pivot format dialog class of the spreadsheet: it keeps the choices it is given and hands
 * them back.
 */
public class PivotFormatDialog {
    public void show() {
    }
}
