package app.formula.fill;

import app.input.SheetView;
import app.model.sheet.SheetModel;

/**
 * Class validation worker used by the sheet program.
 */
public class ValidationWorker {
    SheetView sheetView;
    SheetModel sheetModel;
    FormulaFiller formulaFiller;

    public ValidationWorker() {
    }

    public ValidationWorker(Object objectValue, SheetView sheetView, SheetModel sheetModel, FormulaFiller formulaFiller) {
        this.sheetView = sheetView;
        this.sheetModel = sheetModel;
        this.formulaFiller = formulaFiller;
    }
}
