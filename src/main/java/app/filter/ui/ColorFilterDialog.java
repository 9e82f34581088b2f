package app.filter.ui;

import app.model.sheet.SheetModel;

/**
 * Class color filter dialog used by the sheet program.
 */
public class ColorFilterDialog {
    SheetModel sheet;
    AutoFilter autoFilter;

    public ColorFilterDialog() {
    }

    public ColorFilterDialog(SheetModel sheet, Object objectValue, int row, AutoFilter autoFilter) {
        this.sheet = sheet;
        this.autoFilter = autoFilter;
    }

    public Object show() {
        return null;
    }
}
