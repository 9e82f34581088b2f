package app.format;

import app.model.sheet.Workbook;

/**
 * Class style ref used by the sheet program.
 */
public class StyleRef {
    public void release(Workbook objectPool, int n, String stringValue) {
    }
}
