package app.names;

import app.model.sheet.SheetModel;

/**
 * Class worksheet used by the sheet program.
 */
public class Worksheet {
    public Object model;
    SheetModel model_;

    public Worksheet() {
    }

    public Worksheet(SheetModel sheetModel) {
        this.model_ = sheetModel;
    }

    public SheetModel getModel() {
        return model_;
    }
}
