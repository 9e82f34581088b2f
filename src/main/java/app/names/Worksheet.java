package app.names;

import app.model.sheet.SheetModel;

/**
 * Class worksheet used by the sheet program.
 */
public class Worksheet {
    public SheetModel model;

    public Worksheet() {
    }

    public Worksheet(SheetModel model) {
        this.model = model;
    }

    public SheetModel getModel() {
        return model;
    }
}
