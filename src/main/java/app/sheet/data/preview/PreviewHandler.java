/*
 * Keeps the workbook passed to its constructor; apply returns null whatever object and flag it
 * gets.
 */
package app.sheet.data.preview;

import app.model.sheet.Workbook;

/**
 * PreviewHandler of the sheet (app.sheet.data.preview).
 */
public class PreviewHandler {
    private Workbook context;

    public PreviewHandler(Workbook context) {
        this.context = context;
    }

    public Object apply(Object p0, boolean p1) {
        return null;
    }
}
