package app.host.bridge.sheet;

import app.formula.ui.FormulaBar;
import app.input.SheetView;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.ss.util.ValueUtil;
import emo.system.AppContext;

/**
 * AutoSum: puts into the active cell a call of the function chosen on the function bar (SUM,
 * COUNT, AVERAGE, COUNTA, MAX or MIN) over the numbers right above the cell, or else right left
 * of it, and enters it as if typed, so it is computed at once.
 */
public class SumAction {
    public static void execute() {
        AppContext app = AppContext.defaultContext;
        SheetView view = app == null ? null : app.getActiveView();
        SheetModel sheet = view == null ? null : view.getSheet();
        if (sheet == null) {
            return;
        }
        FormulaBar bar = app.functionBar;
        String function = bar == null || bar.getFunction() == null ? "SUM" : bar.getFunction();
        String formula = buildFormula(sheet, view.getActiveRow(), view.getActiveColumn(), function);
        if (sheet.getWorkbook() instanceof emo.sheet.SheetTable) {
            ((emo.sheet.SheetTable) sheet.getWorkbook()).commitInput(formula, view.getActiveRow(),
                    view.getActiveColumn(), 0, null);
        } else {
            sheet.setCellValue(view.getActiveRow(), view.getActiveColumn(), formula);
        }
        view.repaint();
        // the formula bar shows the active cell's new formula
        if (app.formulaBar != null) {
            app.formulaBar.refresh();
        }
    }

    /** "=FUNCTION(range)" for the cell at row, col: the numbers above it, else those left of it. */
    public static String buildFormula(SheetModel sheet, int row, int col, String function) {
        int top = row;
        while (top > 0 && isNumber(sheet.getCellValue(top - 1, col))) {
            top--;
        }
        String range;
        if (top < row) {
            range = ValueUtil.toReference(0, 0, col, top, 1, row - top, false, false);
        } else {
            int left = col;
            while (left > 0 && isNumber(sheet.getCellValue(row, left - 1))) {
                left--;
            }
            range = left < col ? ValueUtil.toReference(0, 0, left, row, col - left, 1, false, false) : "";
        }
        return "=" + function + "(" + range + ")";
    }

    private static boolean isNumber(Object value) {
        if (value instanceof Formula) {
            value = ((Formula) value).getValue();
        }
        return value instanceof Number;
    }
}
