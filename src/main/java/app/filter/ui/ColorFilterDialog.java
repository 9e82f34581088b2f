package app.filter.ui;

import app.model.sheet.SheetModel;

/**
 * Class color filter dialog used by the sheet program.
 */
public class ColorFilterDialog {
    SheetModel sheetModel;
    AutoFilter autoFilter;

    public ColorFilterDialog() {
    }

    public ColorFilterDialog(SheetModel sheetModel, Object objectValue, int n, AutoFilter autoFilter) {
        this.sheetModel = sheetModel;
        this.autoFilter = autoFilter;
    }
}
