package emo.doors;

/**
 * The cell paste task of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CellPasteTask {
    public void prepare() {
    }
}
