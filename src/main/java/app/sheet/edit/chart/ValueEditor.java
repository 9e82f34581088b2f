package app.sheet.edit.chart;

import app.model.sheet.ActiveEditor;

/**
 * ValueEditor of the sheet (app.sheet.edit.chart).
 */
public class ValueEditor extends ActiveEditor {

    public ValueEditor() {
    }
}
