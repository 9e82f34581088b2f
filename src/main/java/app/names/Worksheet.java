package app.names;

import app.model.sheet.SheetModel;

/**
 * Class worksheet used by the sheet program.
 */
public class Worksheet {
    public SheetModel model;

    public Worksheet() {
    }

    public Worksheet(SheetModel sheetModel) {
        this.model = sheetModel;
    }

    public SheetModel getModel() {
        return model;
    }
}
