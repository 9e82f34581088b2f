package emo.doors;

/**
 * The cell paste task of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CellPasteTask extends app.core.sheet.CellEntry {
    public void prepare() {
    }
}
