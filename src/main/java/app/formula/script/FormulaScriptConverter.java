package app.formula.script;

import app.calc.cell.FormulaCell;

/**
 * Class formula script converter used by the sheet program.
 */
public class FormulaScriptConverter {
    public static void convertScript(FormulaCell value, boolean flag) {
    }
}
