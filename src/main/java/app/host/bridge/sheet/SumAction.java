package app.host.bridge.sheet;

import app.formula.ui.FormulaBar;
import app.input.SheetView;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.ss.util.EmbedSSUtil;
import app.ss.util.MediaLocator;
import app.ss.util.ValueUtil;
import emo.system.AppContext;

/**
 * AutoSum: puts into the active cell a call of the function chosen on the function bar (SUM,
 * COUNT, AVERAGE, COUNTA, MAX or MIN) over the numbers right above the cell, or else right left
 * of it, and enters it as if typed, so it is computed at once; with a block selected, a call over
 * each of its columns below it (over a one-row block right of it).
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
        emo.doors.CellRange[] ranges = view.getSelector().getRanges();
        emo.doors.CellRange block = ranges.length == 1 ? ranges[0] : null;
        if (block != null && (block.getStartRow() < block.getEndRow() || block.getStartColumn() < block.getEndColumn())) {
            // a selected block: the function of each of its columns goes below it, of a one-row block right of it
            boolean across = block.getStartRow() == block.getEndRow();
            MediaLocator undo = EmbedSSUtil.getActiveUndoManager(app);
            emo.doors.undo.Change before = undo.getLastEdit();
            int rows = block.getEndRow() - block.getStartRow() + 1;
            int columns = across ? block.getEndColumn() - block.getStartColumn() + 1 : 1;
            for (int c = block.getStartColumn(); c <= (across ? block.getStartColumn() : block.getEndColumn()); c++) {
                put(sheet, across ? block.getStartRow() : block.getEndRow() + 1, across ? block.getEndColumn() + 1 : c,
                        "=" + function + "(" + ValueUtil.toReference(0, 0, c, block.getStartRow(), columns, rows, false, false) + ")");
            }
            // the sums are one undo step
            emo.doors.undo.ChangeList step = new emo.doors.undo.ChangeList("AutoSum");
            java.util.LinkedList<emo.doors.undo.Change> made = new java.util.LinkedList<>();
            while (undo.getLastEdit() != null && undo.getLastEdit() != before) {
                made.addFirst(undo.getLastEdit());
                undo.discardLast();
            }
            made.forEach(step::add);
            step.end();
            undo.addEdit(step);
        } else {
            put(sheet, view.getActiveRow(), view.getActiveColumn(),
                    buildFormula(sheet, view.getActiveRow(), view.getActiveColumn(), function));
        }
        view.repaint();
        // the formula bar shows the active cell's new formula
        if (app.formulaBar != null) {
            app.formulaBar.refresh();
        }
    }

    private static void put(SheetModel sheet, int row, int col, String formula) {
        if (sheet.getWorkbook() instanceof emo.sheet.SheetTable) {
            ((emo.sheet.SheetTable) sheet.getWorkbook()).commitInput(formula, row, col, 0, null);
        } else {
            sheet.setCellValue(row, col, formula);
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
