package app.print.action;

import app.calc.cell.FormulaCell;
import app.model.sheet.SheetModel;

/**
 * Class replace action used by the sheet program.
 */
public class ReplaceAction {
    public ReplaceAction() {
    }

    public ReplaceAction(SheetModel sheetModel, int n, String stringValue, FormulaCell formulaCell) {
    }
}
