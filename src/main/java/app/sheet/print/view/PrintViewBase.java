package app.sheet.print.view;

import app.model.sheet.SheetModel;
import app.sheet.data.cond.range.FormatRange;

/**
 * PrintViewBase of the sheet (app.sheet.print.view).
 */
public class PrintViewBase {
    private FormatRange formatRange;
    private SheetModel sheetModel;

    public PrintViewBase(SheetModel sheetModel, FormatRange formatRange) {
        this.sheetModel = sheetModel;
        this.formatRange = formatRange;
    }

    public PrintViewBase() {
    }
}
