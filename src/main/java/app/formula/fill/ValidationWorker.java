package app.formula.fill;

import app.input.SheetView;
import app.model.sheet.SheetModel;

/**
 * Class validation worker used by the sheet program.
 */
public class ValidationWorker {
    SheetView sheetView;
    SheetModel sheet;
    FormulaFiller formulaFiller;

    public ValidationWorker() {
    }

    public ValidationWorker(Object objectValue, SheetView sheetView, SheetModel sheet, FormulaFiller formulaFiller) {
        this.sheetView = sheetView;
        this.sheet = sheet;
        this.formulaFiller = formulaFiller;
    }
}
