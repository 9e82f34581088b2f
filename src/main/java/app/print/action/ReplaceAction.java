package app.print.action;

import app.calc.cell.FormulaCell;
import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Class replace action used by the sheet program.
 */
public class ReplaceAction extends Change {
    SheetModel sheetModel;
    String stringValue;
    FormulaCell formulaCell;

    public ReplaceAction() {
    }

    public ReplaceAction(SheetModel sheetModel, int n, String stringValue, FormulaCell formulaCell) {
        this.sheetModel = sheetModel;
        this.stringValue = stringValue;
        this.formulaCell = formulaCell;
    }
}
