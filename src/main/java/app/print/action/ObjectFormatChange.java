package app.print.action;

import app.model.sheet.Linkable;

/**
 * Class object format change used by the sheet program.
 */
public class ObjectFormatChange {
    Linkable target;

    public ObjectFormatChange() {
    }

    public ObjectFormatChange(Object objectValue, int documentId, int sheetId, int row, int column, Linkable target) {
        this.target = target;
    }
}
