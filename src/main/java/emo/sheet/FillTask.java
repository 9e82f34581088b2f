package emo.sheet;

import app.model.sheet.SheetModel;

/**
 * The interface type of FillTask.
 */
public interface FillTask {
    default int getType() {
        return 0;
    }

    default SheetModel[] getSheets() {
        return null;
    }
}
