/*
 * Checks values against the data-validation rule that covers a cell, and drives the related screen
 * feedback: error alerts, input-hint popups, list dropdowns and circles around invalid cells.
 * validateInput, validateActiveCell and isValidValue pick a check by the rule's allow type.
 * evaluateOperands stores the rule's evaluated minimum and maximum in the static firstOperand and
 * secondOperand fields, and checkOperands, buildListItems and checkCustomFormula read them right
 * after their own evaluateOperands call. Formula operands are shifted from lastOffsetRow and
 * lastOffsetCol, which collectValidCells sets to each range's top-left cell. Hint popups are kept
 * in the static openPopups list, at most one per view.
 */
package app.sheet.validation;

import app.sheet.recalc.RecalcEngine;
import app.formula2.ReferenceInput;
import app.datasource.CellFilters;
import app.names.CellEntry;
import app.sheet.edit.DataValidation;
import app.sheet.edit.ValidationRange;
import app.ss.util.CommandHelper;
import app.ss.util.ValueUtil;
import app.ss.util.CellRefParser;
import app.formula.FormulaCalculator;
import app.formula.FormulaWriter;
import app.sheet.formula.FormulaEvaluator;
import app.conditional.ConditionalFormatting;
import app.overlay.CellRangeHelper;
import app.input.SheetView;
import app.formula.ui.FormulaBar;
import app.cell.comment.DocFlags;
import app.marks.ListHolder;
import app.calc.cell.FormulaCell;
import app.util.locale.ListSeparator;
import app.util.cell.CellWrapper;
import app.ref.CellRef;
import app.style.CellStyle;
import app.font.FontInfo;
import app.command.BorderCommand;
import app.commands.RefreshHelper;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.sheet.Formula;
import app.model.tree.node.NodeRef;
import emo.doors.CellRange;
import emo.doors.CellAttribute;
import emo.doors.DocumentModel;
import emo.doors.value.CellValue;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.sheet.PivotContainer;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class CellValidator extends CellRangeHelper {

    /**
     * Points the application's active entry at a CellEntry for the validation of the given cell,
     * or clears it when dv is null. With silent set, BorderCommand.execute(18, 0) runs first,
     * before the null check, so it also runs when the entry is cleared.
     */
    static void applyAlert(SheetModel sheet, int row, int col, boolean silent, DataValidation dv) {
        if (silent) {
            BorderCommand.execute(18, 0);
        }
        if (dv == null) {
            RefreshHelper.setActiveEntry(sheet.getDocument().getAppContext(), null);
            return;
        }
        CellEntry entry = new CellEntry(dv, row, col, sheet);
        RefreshHelper.setActiveEntry(sheet.getDocument().getAppContext(), entry);
    }

    /**
     * Checks a value about to go into a cell. Returns 0 when the value is accepted or nothing
     * needs checking, otherwise the code from showErrorDialog (-1, 0 or 1). The candidate sits in
     * the cell only while the checks run, and the old value is put back before any alert appears.
     */
    public static int validateInput(SheetView view, SheetModel newSheet, Object newVal, int row, int col) {
        if (view == null || newSheet == null) {
            return 0;
        }
        Workbook book = newSheet.getWorkbook();
        if (book == null) {
            return 0;
        }
        boolean isEditCommit = false;
        // Negative row and col together mean an edit is being committed. The cell then comes from
        // the editor if one is active, else from the sheet's active cell, and a trailing carriage
        // return is dropped. For example, "12\r" passed with -1, -1 while editing row 3, column 2
        // is checked as "12" at that cell.
        if (row < 0 && col < 0) {
            isEditCommit = true;
            if (view.isEditing()) {
                row = view.getEditRow();
                col = view.getEditColumn();
            } else {
                row = newSheet.getActiveRow();
                col = newSheet.getActiveColumn();
            }
            if (newVal instanceof String) {
                String s = (String) newVal;
                int n = s.length();
                if (n > 0 && s.charAt(n - 1) == '\r') {
                    newVal = s.substring(0, n - 1);
                }
            }
        }
        DataValidation dv = CellRangeHelper.getFormattedCell(newSheet, row, col, false);
        if (dv == null) {
            return 0;
        }
        // Without an editor the check only runs when the rule shows error alerts; otherwise the
        // input passes with 0.
        if (view.getEditor() != null || dv.isShowErrorAlert()) {
            // A blank input under ignore-blank passes, but first the invalid-cell circles are
            // redrawn using the sheet's current circleInvalid setting.
            if (dv.isIgnoreBlank()) {
                if (newVal == null || newVal.toString().length() == 0) {
                    updateDropdown(view, book, newSheet, ((PivotContainer) newSheet).circleInvalid, false);
                    return 0;
                }
            }
            int type = dv.getAllowType();
            boolean valid = true;
            CellStyle cs = newSheet.getCellStyle(row, col);
            Object calcVal;
            // A raw-input style (except on an edit commit) or format type 9 keeps the value as
            // typed. Anything else is parsed as text at this cell by ReferenceInput.evaluateAt,
            // with null read as the empty string.
            if (cs != null && ((cs.rawInput && !isEditCommit) || cs.formatType == 9)) {
                calcVal = newVal;
            } else {
                String inputVal = newVal == null ? "" : newVal.toString();
                calcVal = ReferenceInput.evaluateAt(newSheet, row, col, inputVal);
            }
            // Evaluation can yield text with a trailing carriage return, so it is trimmed again. A
            // Formula result is attached to the sheet's formula context so the checks below can
            // evaluate it at this cell.
            if (calcVal instanceof String) {
                String s = (String) calcVal;
                int n = s.length();
                if (n > 0 && s.charAt(n - 1) == '\r') {
                    calcVal = s.substring(0, n - 1);
                }
            } else if (calcVal instanceof Formula) {
                ((Formula) calcVal).attach(newSheet.getFormulaContext());
            }
            // The candidate is placed into the cell and the cell is refreshed before checking.
            // This way custom formulas and operands that refer to this cell see the new value
            // instead of the old one.
            Object oldVal = newSheet.getCellValue(row, col);
            newSheet.setCellValue(row, col, calcVal);
            AppContext ac = newSheet.getDocument().getAppContext();
            RecalcEngine.suppressNextRecalc(ac);
            RecalcEngine.refreshRange(ac, book.getBookIndex(), newSheet.getIndex(), row, col);
            // An allow type that matches no case leaves valid at true, so the input is accepted.
            switch (type) {
                case TYPE_NUMBER:
                    valid = checkNumberRange(newSheet, row, col, calcVal, dv, false);
                    break;
                case TYPE_DECIMAL:
                    valid = checkDecimalRange(newSheet, row, col, calcVal, dv);
                    break;
                case TYPE_LIST:
                    valid = checkListValue(newSheet, row, col, calcVal, dv);
                    break;
                case TYPE_DATE:
                    valid = checkDateValue(newSheet, row, col, calcVal, dv);
                    break;
                case TYPE_TIME:
                    valid = checkTimeValue(newSheet, row, col, calcVal, dv);
                    break;
                case TYPE_TEXT_LENGTH:
                    valid = checkTextLength(newSheet, row, col, calcVal, dv);
                    break;
                case TYPE_CUSTOM:
                    valid = checkCustomFormula(newSheet, row, col, calcVal, dv);
                    break;
            }
            // The old value goes back, with a formula reattached to the context, and the same
            // suppress-then-refresh pair runs again. This happens before any dialog, so the cell
            // holds its original value while the user decides.
            if (oldVal instanceof Formula) {
                ((Formula) oldVal).attach(newSheet.getFormulaContext());
            }
            newSheet.setCellValue(row, col, oldVal);
            RecalcEngine.suppressNextRecalc(ac);
            RecalcEngine.refreshRange(ac, book.getBookIndex(), newSheet.getIndex(), row, col);
            // Invalid input with alerts off is accepted with 0. With alerts on, result 0 adds the
            // cell to the view's circled cells when circling is on for the sheet. Result 1 puts
            // the typed text back in the formula bar, and -1 does neither. On valid input any
            // circle on the cell is removed.
            if (!valid) {
                if (dv.isShowErrorAlert()) {
                    int msgResult = buildErrorMessage(view, dv);
                    int result = showErrorDialog(view, msgResult);
                    if (result == 0 && ((PivotContainer) newSheet).circleInvalid) {
                        view.addInvalidCell(new int[]{row, col});
                    } else if (result == 1) {
                        view.getContainer().formulaBar.displayCell(row, col, newVal.toString());
                    }

                    return result;
                }
                return 0;
            }
            view.removeInvalidCell(row, col);
        }
        return 0;
    }


    /**
     * Checks a value for the active cell of the view's active sheet, without writing it into the
     * cell first. Returns 0 or the showErrorDialog code, as validateInput does. A cell with no
     * rule, or a rule with alerts off, is accepted and its circle removed.
     */
    public static int validateActiveCell(SheetView view, Object newVal) {
        Workbook book = view.getWorkbook();
        if (book == null) {
            return 0;
        }
        SheetModel sheet = book.getActiveSheet();
        if (sheet == null) {
            return 0;
        }
        int row = sheet.getActiveRow();
        int col = sheet.getActiveColumn();
        DataValidation dv = CellRangeHelper.getFormattedCell(sheet, row, col, false);
        if (dv == null || !dv.isShowErrorAlert()) {
            view.removeInvalidCell(row, col);
            return 0;
        }
        // A blank input under ignore-blank is stored in the cell at once with putCellValue, and
        // then the circles are redrawn.
        if (dv.isIgnoreBlank()) {
            if (newVal == null || newVal.toString().length() == 0) {
                sheet.putCellValue(row, col, newVal, 1);
                updateDropdown(view, book, sheet, ((PivotContainer) sheet).circleInvalid, false);
                return 0;
            }
        }
        int type = dv.getAllowType();
        boolean valid = true;
        CellStyle cs = sheet.getCellStyle(row, col);
        Object calcVal;
        // Unlike validateInput there is no edit-commit exception here: any raw-input style keeps
        // the value as typed.
        if (cs != null && (cs.rawInput || cs.formatType == 9)) {
            calcVal = newVal;
        } else {
            String inputVal = newVal.toString();
            calcVal = ReferenceInput.evaluateAt(sheet, row, col, inputVal);
        }
        if (calcVal instanceof String) {
            String s = (String) calcVal;
            int n = s.length();
            if (n > 0 && s.charAt(n - 1) == '\r') {
                calcVal = s.substring(0, n - 1);
            }
        }
        switch (type) {
            case TYPE_NUMBER:
                valid = checkNumberRange(sheet, row, col, calcVal, dv, false);
                break;
            case TYPE_DECIMAL:
                valid = checkDecimalRange(sheet, row, col, calcVal, dv);
                break;
            case TYPE_LIST:
                valid = checkListValue(sheet, row, col, calcVal, dv);
                break;
            case TYPE_DATE:
                valid = checkDateValue(sheet, row, col, calcVal, dv);
                break;
            case TYPE_TIME:
                valid = checkTimeValue(sheet, row, col, calcVal, dv);
                break;
            case TYPE_TEXT_LENGTH:
                valid = checkTextLength(sheet, row, col, calcVal, dv);
                break;
            case TYPE_CUSTOM:
                valid = checkCustomFormula(sheet, row, col, calcVal, dv);
                break;
        }
        // The sheet's invalid-cell marks are read before updateDropdown recomputes or clears the
        // view's circles. For results 0 and 1 that earlier list is put back on the view; for -1
        // the recomputed list stays.
        if (!valid) {
            int msgResult = buildErrorMessage(view, dv);
            int result = showErrorDialog(view, msgResult);
            ListHolder lh = ((PivotContainer) sheet).getInvalidCellMarks();
            int[][] cells = lh == null ? null : lh.cells;
            updateDropdown(view, book, sheet, ((PivotContainer) sheet).circleInvalid, false);
            if (result == 1 || result == 0) {
                if (result == 1) {
                    view.getContainer().formulaBar.displayCell(row, col, newVal.toString());
                }
                view.setInvalidCells(cells);
            }
            return result;
        }
        view.removeInvalidCell(row, col);
        return 0;
    }


    /**
     * Shows or hides the input hint for the view's current cell, only when that view is its
     * container's active view. Before looking at the hint it also updates the filter status for
     * the cell and refreshes the list dropdown.
     */
    public static void updateHint(SheetView view) {
        if (view == null) {
            return;
        }
        if (view != view.getContainer().getActiveView()) {
            return;
        }
        SheetModel sheet;

        Workbook book = view.getWorkbook();
        if (book == null) {
            return;
        } else {
            sheet = book.getActiveSheet();
            if (sheet == null) {
                return;
            }
        }
        int row = view.getCurrentRow();
        int col = view.getCurrentColumn();


        CellFilters.updateStatus(book, sheet, row, col);
        refreshDropdown(view);
        DataValidation dv = CellRangeHelper.getFormattedCell(sheet, row, col, false);
        boolean hideHint = true;
        // No hint is shown in any of these cases: there is no rule, the rule's show-message flag
        // is off, the sheet's attachment is suppressed, the view has no bean host, or the bean
        // host has a current bean. An empty message also leaves the hint hidden.
        if (dv == null || !dv.isShowMessage()
                || sheet.getAttachment().isSuppressed()
                || view.getBeanHost() == null || view.getBeanHost().getCurrentBean() != null) {
            // nothing
        } else {
            String info = dv.getMessage();
            if (info.length() != 0) {
                hideHint = false;
                showHintPopup(view, row, col, dv.getTitle(), info, true);
            }
        }
        // Hiding passes false, so the view's popup stays in openPopups and is reused next time.
        // Only the popup found last in the list for this view is touched.
        if (hideHint) {
            if (openPopups == null) {
                return;
            }
            int i = openPopups.size();
            while (i-- > 0) {
                if (((ValidationPopup)openPopups.get(i)).getView() == view) {
                    ((ValidationPopup)openPopups.get(i)).hidePopup(false);
                    break;
                }
            }
        }
    }


    /**
     * Hides the view's hint popup. With removeFlag it is also dropped from openPopups, and the
     * list itself becomes null once empty, so showHintPopup starts a new one. A null list means
     * there is nothing to close.
     */
    public static void closeHint(SheetView view, boolean removeFlag) {
        if (openPopups == null) {
            return;
        }
        int i = openPopups.size();
        while (i-- > 0) {
            if (((ValidationPopup)openPopups.get(i)).getView() == view) {
                ((ValidationPopup)openPopups.get(i)).hidePopup(removeFlag);
                if (removeFlag) {
                    openPopups.remove(i);
                }
                break;
            }
        }
        if (removeFlag && openPopups.size() == 0) {
            openPopups = null;
        }
    }


    /**
     * Shows or hides the view's registered hint popup without changing openPopups, and does
     * nothing if the view has none.
     */
    public static void setHintVisible(SheetView view, boolean visible) {
        if (openPopups == null) {
            return;
        }
        int i = openPopups.size();
        while (i-- > 0) {
            if (((ValidationPopup)openPopups.get(i)).getView() == view) {
                ((ValidationPopup)openPopups.get(i)).setVisible(visible);
                break;
            }
        }
    }


    /**
     * Checks a stored value against dv without first evaluating it as typed text; only the custom
     * check writes to the cell, and only for a moment. A null or empty value passes under
     * ignore-blank. Otherwise it is checked as the empty string, so a blank fails a number rule
     * between 1 and 10 because it is compared as 0.
     */
    public static boolean isValidValue(SheetModel sheet, Object newVal, int row, int col, DataValidation dv) {
        if (newVal == null || newVal.toString().length() == 0) {
            if (dv.isIgnoreBlank()) {
                return true;
            }
            newVal = "";
        }
        int type = dv.getAllowType();
        boolean valid = true;
        switch (type) {
            case TYPE_NUMBER:
                valid = checkNumberRange(sheet, row, col, newVal, dv, false);
                break;
            case TYPE_DECIMAL:
                valid = checkDecimalRange(sheet, row, col, newVal, dv);
                break;
            case TYPE_LIST:
                valid = checkListValue(sheet, row, col, newVal, dv);
                break;
            case TYPE_DATE:
                valid = checkDateValue(sheet, row, col, newVal, dv);
                break;
            case TYPE_TIME:
                valid = checkTimeValue(sheet, row, col, newVal, dv);
                break;
            case TYPE_TEXT_LENGTH:
                valid = checkTextLength(sheet, row, col, newVal, dv);
                break;
            case TYPE_CUSTOM:
                valid = checkCustomFormula(sheet, row, col, newVal, dv);
                break;
        }
        return valid;
    }


    /** Brings the validation list button and the invalid-data circles of the view up to date after its cells changed (a paste). */
    public static void revalidate(SheetView view) {
        refreshDropdown(view);
        updateDropdown(view, null, null, view != null && ((PivotContainer) view.getWorkbook().getActiveSheet()).circleInvalid, false);
    }

    /**
     * Same as revalidate.
     */
    public static void update(SheetView view) {
        revalidate(view);
    }

    /**
     * Sets the view's circled invalid cells and the sheet's circleInvalid flag. A null sheet means
     * the active sheet of the view's workbook, and book is then replaced with that workbook. With
     * enable false the circles and the flag are cleared; with enable true every validation range
     * is rescanned. refreshGrid adds a sheet refresh through the active undo manager.
     */
    public static void updateDropdown(SheetView view, Workbook book, SheetModel sheet, boolean enable, boolean refreshGrid) {
        if (view == null) {
            return;
        }
        if (sheet == null) {
            book = view.getWorkbook();
            sheet = book.getActiveSheet();
        }
        if (!enable) {
            if (refreshGrid) {
                CommandHelper.getActiveUndoManager(view.getContainer()).refreshSheet(book.getBookIndex(), sheet.getIndex());
            }
            BorderCommand.updateCircleState(view.getContainer(), enable);
            view.setInvalidCells(null);
            ((PivotContainer) sheet).circleInvalid = false;
            return;
        }

        // A sheet without validation ranges clears the circles but leaves the flag and the circle
        // state as they were.
        Vector ranges = sheet.getValidationRanges();
        if (ranges == null || ranges.size() == 0) {
            view.setInvalidCells(null);
            return;
        }

        view.setInvalidCells(collectValidCells(ranges, sheet));
        if (refreshGrid) {
            CommandHelper.getActiveUndoManager(view.getContainer()).refreshSheet(book.getBookIndex(), sheet.getIndex());
        }
        BorderCommand.updateCircleState(view.getContainer(), enable);
        ((PivotContainer) sheet).circleInvalid = enable;
    }


    /**
     * Returns each cell of the given ranges whose current value fails isValidValue, as {row, col}
     * pairs. Pairs come in range order, and row by row within a range. Returns null when no cell
     * fails or when choice 2 is taken at the prompt. Each range's top-left is stored in
     * lastOffsetRow and lastOffsetCol, so relative formula operands are shifted to each cell.
     */
    private static int[][] collectValidCells(Vector ranges, SheetModel sheet) {
        int count = 0;
        int MAXLEN = 50;
        int[][] cells = new int[MAXLEN][2];
        int rangeCount = ranges.size();
        Workbook book = sheet.getWorkbook();

        for (int i = 0; i < rangeCount; i++) {
            ValidationRange vr = (ValidationRange) ((ValidationRange) ranges.elementAt(i)).clone();
            int startRow = vr.getTop();
            int startCol = vr.getLeft();
            int endRow = vr.getBottom();
            int endCol = vr.getRight();
            lastOffsetRow = startRow;
            lastOffsetCol = startCol;
            DataValidation dv = vr.getValidation();

            // While CommandHelper.getState() is nonzero the confirmation is asked once per range.
            // Choice 0 resets recalculation for the workbook, choice 2 abandons the scan with
            // null, and any other choice goes on.
            if (CommandHelper.getState() != 0) {
                int choice = MessageBox.showConfirm("c60871");
                switch (choice) {
                    case 0:
                        RecalcEngine.recalcReset(book);
                        break;
                    case 2:
                        return null;
                    default:
                        break;
                }
            }
            for (int row = startRow; row <= endRow; row++) {
                for (int col = startCol; col <= endCol; col++) {
                    Object cellVal = sheet.getCellValue(row, col);
                    if (!isValidValue(sheet, cellVal, row, col, dv)) {
                        count++;
                        // The buffer starts at 50 pairs and doubles when full. The 51st failing
                        // cell makes count 51 and MAXLEN 100; the first 50 pairs are copied and
                        // the new pair goes to index 50.
                        if (count > MAXLEN) {
                            MAXLEN *= 2;
                            int[][] temp = new int[MAXLEN][2];
                            System.arraycopy(cells, 0, temp, 0, count - 1);
                            cells = temp;
                        }
                        cells[count - 1] = new int[]{row, col};
                    }
                }
            }
        }
        if (count == 0) {
            return null;
        }
        // The result is trimmed to exactly count pairs.
        int[][] result = new int[count][2];
        System.arraycopy(cells, 0, result, 0, count);
        return result.length == 0 ? null : result;
    }


    /**
     * Evaluates both operands of the rule and compares the value with them. With allowDecimal
     * false a Double with a fraction fails: for a whole-number rule between 1 and 10, 3.5 fails
     * while 4.0 passes.
     */
    private static boolean checkNumberRange(SheetModel sheet, int row, int col, Object value, DataValidation dv, boolean allowDecimal) {
        if (!evaluateOperands(sheet, row, col, dv, true)) {
            return false;
        }
        return checkOperands(value, dv, allowDecimal);
    }


    private static boolean checkDecimalRange(SheetModel sheet, int row, int col, Object value, DataValidation dv) {
        return checkNumberRange(sheet, row, col, value, dv, true);
    }


    /**
     * Follows a Formula's value repeatedly until the result is not a Formula.
     */
    private static Object resolveFormula(Object value) {
        if (value instanceof Formula) {
            value = ((Formula) value).getValue();
            return resolveFormula(value);
        }
        return value;
    }

    /**
     * 判断输入值是否为下拉列表中的内容项。
     *
     * @param sheet   目标工作表
     * @param row     校验目标行
     * @param col     校验目标列
     * @param value   输入或修改的新值
     * @param dv      数据有效性对象
     * @return 是否合法
     */
    private static boolean checkListValue(SheetModel sheet, int row, int col, Object value, DataValidation dv) {
        Vector items = buildListItems(sheet, row, col, dv); // 获取或构造下拉列表中的内容项.
        if (items == null) {
            return false; // 列表中错误项。
        }

        int len = items.size();
        // 最后一项可能是工作表，此项应为当前表。
        Object strc = items.get(len - 1);
        if (strc instanceof SheetModel && (strc != sheet)) { //不是当前表
            return false; // 不允许引用非本表
        }

        value = resolveFormula(value);
        // The input is formatted with this cell's number format so it can be compared as text with
        // the formatted list entries.
        String tstValue = ValueUtil.formatValue(sheet.getWorkbook(), value, sheet.getCellFormat(row, col));
        for (int i = 0; i < len; i += 3) { // 逐项判断是否匹配
            try {
                String item = (String) items.elementAt(i);
                Object temp = items.elementAt(i + 1);
                Object col0 = items.elementAt(i + 2);
                Object nxtValue = null;
                // Entries with a row and column come from a referenced range, and that cell is
                // read at check time. An entry that points at the cell being checked is accepted
                // outright.
                if (temp != null && col0 != null) {
                    int refRow = -1;
                    int refCol = -1;
                    try {
                        refRow = (Integer) temp;
                        refCol = (Integer) col0;
                    } catch (NumberFormatException nfex) {
                        return false; // 列表中错误项。
                    }
                    if (row == refRow && col == refCol) {
                        return true; // 引用的是当前单元格本身，直接返回合法
                    }
                    nxtValue = sheet.getCellValue(refRow, refCol);
                    if (nxtValue instanceof CellWrapper) {
                        nxtValue = ((CellWrapper) nxtValue).unwrap();
                    }
                    if (nxtValue instanceof Formula) {
                        nxtValue = ((Formula) nxtValue).getValue();
                    }
                }

                // A numeric referenced cell matches only a numeric input with the same double
                // value. A text cell matches only a text input whose formatted form equals it.
                // Inline items, and referenced cells that hold neither, match a numeric input
                // equal to the item evaluated as a number, or any input whose formatted text
                // equals the item; in list "1,2,3" the Double 2.0 matches item "2". Any exception
                // rejects the value.
                if (nxtValue instanceof Number) {
                    if (value instanceof Number) {
                        if (((Number) nxtValue).doubleValue() == ((Number) value).doubleValue()) {
                            return true;
                        }
                    }

                } else if (nxtValue instanceof String) {
                    if (value instanceof String) {
                        if (tstValue.equals(nxtValue)) {
                            return true;

                        }
                    }
                } else {
                    if (value instanceof Number) {
                        double dvalue = 0;
                        dvalue = FormulaEvaluator.evaluateNumberOrName(item, sheet);
                        if (((Number) value).doubleValue() == dvalue) {
                            return true;
                        }
                    }
                    if (tstValue.equals(item)) {
                        return true;
                    }
                }

            } catch (Exception nfex) {
                return false;
            }
        }
        return false;
    }

    /**
     * 根据 sheet、 row、 col 中单元格中已保存的 validation 的信息构造出一个 Vector，每三项为一个数据项（文本、行、列），
     * 这些数据的内容，可能是当前列表中的内容项，也可能是工作簿中的其它单元格，这取决于用户如何应用此有效性设置。
     * 引用单元格区域时，最后一项是所引用的工作表。
     *
     * @return 列表数据项
     */
    static Vector buildListItems(SheetModel sheet, int row, int col, DataValidation dv) {
        // 计算有效性的第一个操作数。
        if (!evaluateOperands(sheet, row, col, dv, false)) {
            return null;
        }
        Vector tvlt = new Vector();
        // A formula operand names a range. It is shifted from the range's top-left to this cell
        // and evaluated to a reference. Its workbook is this one when no book is named, otherwise
        // the open document with that name, and an empty sheet name means the sheet being checked.
        if (firstOperand instanceof Formula) { // 公式：引用单元格区域
            Formula precode = (Formula) firstOperand;
            precode = (Formula) shiftRichText(sheet, precode, lastOffsetRow, lastOffsetCol, row - lastOffsetRow, col - lastOffsetCol);
            CellRef ref = FormulaCalculator.evaluateCellValue(precode, sheet, row, col);
            if (ref != null) {
                int startRow = ref.startRow;
                int startCol = ref.startColumn;
                int endRow = ref.endRow;
                int endCol = ref.endColumn;
                DocumentModel ADoc = sheet.getDocument().getAppContext().getDocumentManager().findDocument(ref.bookName);
                Workbook hBook = ref.bookName.length() == 0 ? sheet.getWorkbook() : (ADoc != null ? ADoc.getWorkbook() : null);
                SheetModel aSheet = null;
                if (hBook != null) {
                    aSheet = ref.sheetName.length() == 0 ? sheet : hBook.getSheet(ref.sheetName);
                    if (aSheet != null) {
                        // The referenced sheet is left in the static sheet field.
                        CellValidator.sheet = aSheet;
                        // The range is clamped to the sheet's size, and an end before its start is
                        // raised to the start, so at least one cell is read. For example, rows 0
                        // to 1048575 on a sheet of 65536 rows become rows 0 to 65535.
                        int maxRow = aSheet.getRowCount();
                        if (endRow > maxRow - 1) {
                            endRow = maxRow - 1;
                        }
                        int maxCol = aSheet.getColumnCount();
                        if (endCol > maxCol - 1) {
                            endCol = maxCol - 1;
                        }
                        if (endRow < startRow) {
                            endRow = startRow;
                        }
                        if (endCol < startCol) {
                            endCol = startCol;
                        }
                        // Cell attributes of the two listed types are skipped. When the sheet
                        // hides zeros, a zero cell becomes an empty entry, so the list matches
                        // what the sheet displays.
                        boolean rm0 = !aSheet.isZeroShown(hBook.getDisplayOptions());
                        for (int i = startRow; i <= endRow; i++) {
                            for (int j = startCol; j <= endCol; j++) {
                                Object vi = aSheet.getCellValue(i, j);
                                if (vi instanceof CellAttribute) {
                                    int type = ((CellAttribute) vi).getType();
                                    if (type == 65536 || type == 3080192) {
                                        continue;
                                    }
                                } else if (vi instanceof Number && rm0) {
                                    if (((Number) vi).doubleValue() == 0) {
                                        tvlt.addElement("");
                                        tvlt.addElement(Integer.valueOf(i));
                                        tvlt.addElement(Integer.valueOf(j));
                                        continue;
                                    }
                                }
                                String val = ValueUtil.formatValue(hBook, vi, aSheet.getCellFormat(i, j));
                                tvlt.addElement(val);
                                tvlt.addElement(Integer.valueOf(i));
                                tvlt.addElement(Integer.valueOf(j));
                            }
                        }
                        // The source sheet is appended after the triples. checkListValue reads it
                        // as the last element and rejects ranges on another sheet.
                        tvlt.add(aSheet);
                    }
                }
            }
        } else {
            // 从内容项的定义得到列表中的内容。注意，这里指相同的字符串可能有多个相同的项。
            String txt = firstOperand.toString();
            int len = txt.length();
            char lstSep = ListSeparator.getSeparator();
            // Example with a comma separator: " a, ,b " gives the items "a" and "b". The blank
            // middle part is dropped after trimming, and each kept item gets a null row and
            // column.
            for (int i = 0; i < len; ) {
                // 找到当前定义项串中的分割符，确定 start 到 end 之间就是一个数据项的范围。
                int end;
                int start = i;
                end = txt.indexOf(lstSep, start);
                if (end < 0) {
                    end = len; // 不再有分隔符，这是最后一项。
                }
                // 去其前导和尾部空格
                while (start < end && txt.charAt(start) == ' ') {
                    start++;
                }
                while (start < end && txt.charAt(end - 1) == ' ') {
                    end--;
                }
                if (start < end) { // 如果含有内容项
                    tvlt.addElement(txt.substring(start, end)); // 内容项
                    tvlt.addElement(null); // Row
                    tvlt.addElement(null); // Col
                }
                i = end + 1; // + 忽略分隔符
            }
        }
        // A non-null result therefore always holds at least one triple, so checkListValue's read
        // of the last element never indexes below zero.
        if (tvlt.size() == 0) {
            // 保证列表中至少有一个空项
            tvlt.addElement("");
            tvlt.addElement(null); // Row
            tvlt.addElement(null); // Col
        }
        return tvlt;
    }


    private static boolean checkDateValue(SheetModel sheet, int row, int col, Object value, DataValidation dv) {
        return checkDateTimeValue(sheet, row, col, value, dv, true);
    }

    /**
     * Only a Long, Double or Formula value goes on to be evaluated as a number, and an empty
     * string counts as 0; any other text fails. Dates must lie between 2 and 2958466 inclusive and
     * times between 0 and 1, so a blank date fails while a blank time goes on. The rule's minimum
     * and maximum are then evaluated, with formulas shifted to this cell, and compared through
     * compareByOperator.
     */
    private static boolean checkDateTimeValue(SheetModel sheet, int row, int col, Object value, DataValidation dv, boolean isDate) {
        if (value instanceof Formula) {
            value = ((Formula) value).getValue();
        }
        if (value == null) {
            value = "";
        }
        double dmin = -2;
        double dval;
        if (!(value instanceof Formula || value instanceof Long || value instanceof Double)) {
            if (value instanceof String && value.toString().length() == 0) {
                dval = 0;
            } else {
                return false;
            }
        } else {
            Object nval = FormulaEvaluator.evaluateNumberOrName(value.toString(), sheet);
            if (nval instanceof Number) {
                dval = ((Number) nval).doubleValue();
            } else {
                return false;
            }
        }
        if (isDate) {
            if (dval > 2958466 || dval < 2) {
                return false;
            }
        } else {
            // A time outside 0 to 1 still passes when the minimum formula, shifted to this cell,
            // prints as "0" and refers to an empty cell.
            if (dval > 1 || dval < 0) {
                Object rtval = dv.getMinimum();
                if (rtval instanceof Formula) {
                    rtval = shiftRichText(sheet, (Formula) rtval, lastOffsetRow, lastOffsetCol, row - lastOffsetRow, col - lastOffsetCol);
                    if (rtval.toString().equals("0")) {
                        String fs = FormulaWriter.formulaText((Formula) rtval, sheet, 0, 0);
                        fs = fs.substring(fs.indexOf("=") + 1);
                        CellRef p = CellRefParser.parseRefInSheet(fs, sheet.getWorkbook(), row, col);
                        if (p != null) {
                            Object 为空 = sheet.getCellValue(p.startRow, p.startColumn);
                            if (为空 == null) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        }

        Object maxValue = dv.getMaximum();
        Object minValue = dv.getMinimum();
        double dmax = 0;
        dmin = 0;
        // A formula bound that evaluates to 0 while its text refers to an empty cell makes the
        // value pass at once. A formula bound that does not give a number fails. A constant bound
        // that does not evaluate to a number stays 0.
        if (maxValue instanceof Formula) {
            maxValue = shiftRichText(sheet, (Formula) maxValue, lastOffsetRow, lastOffsetCol, row - lastOffsetRow, col - lastOffsetCol);
            Object nval = FormulaEvaluator.evaluateNumberOrName(maxValue.toString(), sheet);
            if (nval instanceof Number) {
                dmax = ((Number) nval).doubleValue();
                if (dmax == 0) { // 空单元格
                    String fs = FormulaWriter.formulaText((Formula) maxValue, sheet, 0, 0);
                    //去掉公式中 = 号及其之前的内容
                    fs = fs.substring(fs.indexOf("=") + 1);
                    CellRef p = CellRefParser.parseRefInSheet(fs, sheet.getWorkbook(), row, col);
                    if (p != null) {
                        Object 为空 = sheet.getCellValue(p.startRow, p.startColumn);
                        if (为空 == null) {
                            return true;
                        }
                    }
                }
            } else {
                return false;
            }
        } else if (maxValue != null) {
            Object nval = FormulaEvaluator.evaluateNumberOrName(maxValue.toString(), sheet);
            if (nval instanceof Number) {
                dmax = ((Number) nval).doubleValue();
            }
        }
        if (minValue instanceof Formula) {
            minValue = shiftRichText(sheet, (Formula) minValue, lastOffsetRow, lastOffsetCol, row - lastOffsetRow, col - lastOffsetCol);
            Object nval = FormulaEvaluator.evaluateNumberOrName(minValue.toString(), sheet);
            if (nval instanceof Number) {
                dmin = ((Number) nval).doubleValue();
                if (dmin == 0) { // 空单元格
                    String fs = FormulaWriter.formulaText((Formula) minValue, sheet, 0, 0);
                    //去掉公式中 = 号及其之前的内容
                    fs = fs.substring(fs.indexOf("=") + 1);
                    CellRef p = CellRefParser.parseRefInSheet(fs, sheet.getWorkbook(), row, col);
                    if (p != null) {
                        Object 为空 = sheet.getCellValue(p.startRow, p.startColumn);
                        if (为空 == null) {
                            return true;
                        }
                    }
                }
            } else {
                return false;
            }
        } else if (minValue != null) {
            Object nval = FormulaEvaluator.evaluateNumberOrName(minValue.toString(), sheet);
            if (nval instanceof Number) {
                dmin = ((Number) nval).doubleValue();
            }
        }
        int dtype_本 = dv.getDataOperator();
        return compareByOperator(dtype_本, dval, dmin, dmax);
    }


    private static boolean checkTimeValue(SheetModel sheet, int row, int col, Object value, DataValidation dv) {
        return checkDateTimeValue(sheet, row, col, value, dv, false);
    }


    /**
     * Measures the value's length and checks that count through checkNumberRange, so the rule's
     * operator and bounds apply to the number of characters. A leading apostrophe and a trailing
     * carriage return are not counted: "'abc\r" has length 3. Non-text values count the characters
     * of toString, and null fails.
     */
    private static boolean checkTextLength(SheetModel sheet, int row, int col, Object value, DataValidation dv) {
        if (value instanceof CellWrapper) {
            value = ((CellWrapper) value).unwrap();
        }
        if (value instanceof Formula) {
            value = ((Formula) value).getValue();
        }
        if (value == null) {
            return false;
        }
        int len = 0;
        if (value instanceof String) {
            String s = (String) value;
            if (s.length() > 0) {
                if (s.charAt(0) == '\'') { // 是文本
                    len = s.length() - 1;
                } else {
                    len = s.length();
                }
                if (s.charAt(s.length() - 1) == '\r') {
                    len--; //去掉末尾的回车符
                }
            }
        } else {
            len = value.toString().length();
        }

        return checkNumberRange(sheet, row, col, Integer.valueOf(len), dv, false);
    }

    /**
     * Puts the value into the cell, evaluates the rule's formula and takes its truth as the
     * result. The cell's original value is restored on both return paths, so the formula sees the
     * new value as if it were stored.
     */
    private static boolean checkCustomFormula(SheetModel sheet, int row, int col, Object value, DataValidation dv) {
        Object orgValue = sheet.getCellValue(row, col);
        if (value instanceof Formula) {
            value = ((Formula) value).getValue();
        }
        sheet.putCellValue(row, col, value, 1);
        if (!evaluateOperands(sheet, row, col, dv, true)) {
            sheet.putCellValue(row, col, orgValue, 1);
            return false;
        }
        boolean ret = ConditionalFormatting.isTrueValue(firstOperand);
        sheet.putCellValue(row, col, orgValue, 1);
        return ret;
    }

    /**
     * Shows the alert through MessageBox and returns the result for showErrorDialog; an empty
     * title or message falls back to the built-in text. Alert style 0 shows the plain message,
     * style 1 a flagged message with a continue question appended, and any other style a different
     * message with the same question.
     */
    private static int buildErrorMessage(SheetView view, DataValidation dv) {
        String title = dv.getAlertTitle();
        if (title.length() == 0) {
            title = "SheetSuite";
        }
        String msg = dv.getAlertMessage();
        if (msg.length() == 0) {
            msg = "输入值非法。" + "\n\n"
                    + "某用户已经限定了可以输入该单元格的数值。";
        }
        int style = dv.getAlertStyle();
        if (style == 0) {
            return MessageBox.showMessage(title, -1, -4, msg);
        }
        if (style == 1) {
            return MessageBox.showMessageWithFlags(title,
                    -2,
                    -6,
                    msg + "\n\n"
                            + "继续吗？",
                    2097152);
        }
        return MessageBox.showMessage(title, -3, -2, msg + "\n\n"
                + "继续吗？");
    }

    /**
     * Shows nothing itself. It returns focus to the view and maps the message-box result to the
     * code the validate methods return: 1 and 5 become -1, 2 becomes 1, and everything else
     * becomes 0.
     */
    private static int showErrorDialog(SheetView view, int opt) {
        view.requestFocus();
        switch (opt) {
            case 1:
            case 5:
                return -1;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Returns the cell's rectangle as given by view.getCellRect. When the cell lies in one of the
     * active sheet's merged ranges, the rectangle is widened to cover the whole range. Returns
     * null when the view has no workbook or sheet.
     */
    private static Rectangle getCellBounds(SheetView view, int row, int col) {
        if (view == null) {
            return null;
        }
        Workbook book = view.getWorkbook();
        if (book == null) {
            return null;
        }
        SheetModel sheet = book.getActiveSheet();
        if (sheet == null) {
            return null;
        }

        Vector vec = sheet.getMergedRanges();
        if (vec == null || vec.size() == 0) {
            return view.getCellRect(row, col);
        }
        int len = vec.size();
        for (int i = 0; i < len; i++) {
            CellRange range = (CellRange) vec.get(i);
            if (range != null) {
                if (range.contains(row, col)) {
                    Rectangle rect = view.getCellRect(range.getStartRow(), range.getStartColumn());
                    rect.width = view.getColumnsWidth(range.getStartColumn(), range.getEndColumn());
                    rect.height = view.getRowsHeight(range.getStartRow(), range.getEndRow());
                    return rect;
                }
            }
        }
        return view.getCellRect(row, col);
    }

    /**
     * Shows a hint next to a cell, clamped into the view's visible area in screen coordinates.
     * With reuse, the view's popup in openPopups is found or registered, and it is placed 5 pixels
     * below the cell. Without reuse, a new unregistered popup goes above the cell by its font
     * height plus 5. Nothing is shown while the view is not on screen.
     */
    private static void showHintPopup(SheetView view, int row, int col, String title, String info, boolean reuse) {
        if (!view.isShowing()) {
            return;
        }
        ValidationPopup popup = null;
        if (reuse) {
            if (openPopups == null) {
                openPopups = new Vector();
            }
            boolean found = false;
            int index = openPopups.size();
            while (index-- > 0) {
                if (((ValidationPopup)openPopups.get(index)).getView() == view) {
                    popup = ((ValidationPopup)openPopups.get(index));
                    found = true;
                    break;
                }
            }
            if (!found) {
                popup = new ValidationPopup(view);
                openPopups.add(popup);
            }
        }
        // Without reuse a fresh popup is shown (it was left null before, which failed below).
        if (popup == null) {
            popup = new ValidationPopup(view);
        }
        Point loc = view.getLocationOnScreen();
        Rectangle rect = null;

        int x;
        int y;
        SheetModel sheet = view.getSheet();
        // 保存的提示位置：低 16 位为 x，高位为 y
        int bloc = reuse ? ((PivotContainer)sheet).hintLocation : 0;
        // For example, bloc (40 << 16) | 120 puts the popup 120 pixels right of and 40 below the
        // view's top-left; the char cast reads the low half as unsigned. Without a saved location,
        // x is the horizontal middle of the cell, mirrored for right-to-left views.
        if (bloc != 0) {
            x = (char) bloc + loc.x;
            y = (bloc >> 16) + loc.y;
        } else {
            rect = getCellBounds(view, row, col);
            if (rect == null) {
                return;
            }
            if (view.isRightToLeft()) {
                rect.x = view.getWidth() - rect.x - rect.width - popup.getWidth();
            }
            x = rect.x + loc.x + rect.width / 2;
            if (reuse) {
                y = rect.y + loc.y + rect.height + 5;
            }
            else {
                y = rect.y + loc.y - 5
                   - popup.getFontMetrics(FontInfo.defaultFont).getHeight();
            }

        }

        Rectangle parentRect = view.getVisibleRect();
        parentRect.x += loc.x;
        parentRect.y += loc.y;
        // Content is set before width and height are read, since the clamping below depends on the
        // popup's final size.
        popup.setContent(view, title, info, reuse ? 1 : 4);
        int pw = popup.getWidth();
        int ph = popup.getHeight();

        if (x + pw > parentRect.x + parentRect.width) {
            x = parentRect.width + parentRect.x - pw;
        }
        // A reused hint is pushed down to the top of the visible area. A non-reused hint that
        // would overlap the header moves 5 pixels right of the cell, with y set to the larger of
        // rect.y and the header's bottom. The bottom and left edges are clamped after that.
        if (reuse) {
            if (y < parentRect.y) {
                y = parentRect.y;
            }
        } else {
            int dlt = parentRect.y + view.getHeaderHeight();
            if (y < dlt) {
                x = rect.x + rect.width + loc.x + 5;
                y = Math.max(rect.y, dlt);
            }

        }
        if (y + ph > parentRect.y + parentRect.height) {
            y = parentRect.height + parentRect.y - ph;
        }
        if (x < parentRect.x) {
            x = parentRect.x;
        }
        // The popup is hidden instead of shown when the view's current row or column is hidden.
        if (sheet.isRowHidden(view.getCurrentRow()) || sheet.isColumnHidden(view.getCurrentColumn())) {
            popup.setVisible(false);
        } else {
            popup.showAt(x, y, parentRect);
        }
    }


    /**
     * For the active view's current cell, opens the list dropdown when the cell's rule is a list
     * with the dropdown turned on. A cell without a rule opens the dropdown panel with lstvlt when
     * that list is non-null. Any other case changes nothing.
     */
    public static void refreshListDropdown(SheetView view, Vector lstvlt) {
        if (view == null) {
            return;
        }
        if (view != view.getContainer().getActiveView()) {
            return;
        }
        SheetModel sheet = view.getSheet();
        if (sheet == null) {
            return;
        }
        int row = view.getCurrentRow();
        int col = view.getCurrentColumn();
        DataValidation dv = CellRangeHelper.getFormattedCell(sheet, row, col, false);
        if (dv != null) {
            if (dv.getAllowType() == TYPE_LIST) {
                if (dv.isDropDown()) {
                    openDropdownSimple(view);
                }
            }
        } else if (lstvlt != null) {
            openDropdown(view, false);
            CellPopup pop = view.getCellPopup();
            pop.setEnabled(true);
            pop.openPopup(true, true, 0, 0, null, lstvlt);
        } else if (view.getCellPopup() != null && dv != null) {
        }
    }


    /**
     * Refreshes the dropdown for the current cell with no extra list.
     */
    public static void refreshDropdown(SheetView view) {
        refreshListDropdown(view, null);
    }


    public static void openDropdown(SheetView view, boolean show) {
        showDropdownPanel(view, show);
    }


    public static void openDropdownSimple(SheetView view) {
        showDropdownPanelDefault(view);
    }


    /**
     * Creates the view's cell popup at the current cell if it has none, otherwise moves the
     * existing one there, and then enables it. selectFirst only reaches a newly created popup.
     */
    private static void showDropdownPanel(SheetView view, boolean selectFirst) {
        CellPopup pop = view.getCellPopup();
        int row = view.getCurrentRow();
        int col = view.getCurrentColumn();
        if (pop == null) {
            pop = new CellPopup(view, row, col, selectFirst);
            view.setCellPopup(pop);
        } else {
            pop.setPosition(row, col);
        }
        pop.setEnabled(true);
    }

    /**
     * Same as showDropdownPanel, but a new popup is built with the constructor that takes no
     * selection flag.
     */
    private static void showDropdownPanelDefault(SheetView view) {
        CellPopup pop = view.getCellPopup();
        int row = view.getCurrentRow();
        int col = view.getCurrentColumn();
        if (pop == null) {
            pop = new CellPopup(view, row, col);
            view.setCellPopup(pop);
        } else {
            pop.setPosition(row, col);
        }
        pop.setEnabled(true);
    }

    /**
     * Results of the last evaluateOperands call: the rule's evaluated minimum and maximum, or
     * Boolean.TRUE when an operand refers to an empty cell.
     */
    private static Object firstOperand;
    private static Object secondOperand;
    /**
     * Sheet of the last list range read by buildListItems.
     */
    static SheetModel sheet;

    /**
     * Evaluates the rule's minimum into firstOperand, and its maximum into secondOperand when
     * bothOprands is set. The loop runs at most twice because the flag is cleared after the first
     * pass. Returns false only for a null rule. A CellValue formula returns true at once without
     * updating the fields.
     */
    private static boolean evaluateOperands(SheetModel sheet, int row, int col, DataValidation dv, boolean bothOprands) {
        if (dv == null) {
            return false;
        }
        Object operand = dv.getMinimum(); // 左数据(操作数)，右数据(操作数)
        int widx = 0; // 操作数序号。0，左操作数；1，右操作数
        int allowType = dv.getAllowType();
        Workbook book = sheet.getWorkbook();
        while (true) {
            Object value;
            if (operand instanceof Formula) {
                if (operand instanceof CellValue) {
                    // 此类公式直接视为合法。
                    return true;
                }
                // List rules keep the formula itself so buildListItems can resolve it to a range.
                // Other rules evaluate it at this cell relative to lastOffsetRow and
                // lastOffsetCol, and a null result becomes "".
                if (allowType != TYPE_LIST) {
                    value = ConditionalFormatting.evaluateFormula(sheet, (Formula) operand, lastOffsetRow, lastOffsetCol, row, col);
                    if (value == null) {
                        value = "";
                    }
                } else {
                    value = operand;
                }
                // A result of "0" from a formula that refers to an empty cell is replaced by
                // Boolean.TRUE, which checkOperands treats as a pass.
                if (value.equals("0")) { //空单元格
                    String fs = FormulaWriter.formulaText((Formula) operand, sheet, 0, 0);
                    //去掉公式中 = 号及其之前的内容
                    fs = fs.substring(fs.indexOf("=") + 1);
                    CellRef p = CellRefParser.parseRefInSheet(fs, book, row, col);
                    if (p != null) {
                        Object 为空 = sheet.getCellValue(p.startRow, p.startColumn);
                        if (为空 == null) {
                            value = Boolean.TRUE;
                        }
                    }
                }
            } else if (operand instanceof FormulaCell) {
                // A FormulaCell operand is reduced to its value through ValueUtil.cellValue.
                value = ValueUtil.cellValue((FormulaCell) operand);
            } else {
                value = operand;
                if (value == null) {
                    value = "";
                }
            }

            if (widx == 0) { // 左操作数
                firstOperand = value;
            } else { // 右操作数
                secondOperand = value;
            }
            widx++;
            if (!bothOprands) {
                return true;
            }
            operand = dv.getMaximum(); // 右数据(操作数)
            bothOprands = false;
        }
    }

    /**
     * 判断输入值是否满足有效性中操作数的比较条件。
     *
     * @param value          当前单元格值或修改后的值
     * @param dv             有效性
     * @param allowDecimal   是否允许小数。false 时输入值必须为整数。
     * @return 是否合法
     */
    private static boolean checkOperands(Object value, DataValidation dv, boolean allowDecimal) {
        double operator = 0;
        double operand1 = 0;
        double operand2 = 0;
        try {
            // Operands become doubles, with null or "" counting as 0. Text that is not a number
            // fails the check unless the first operand is the empty-cell marker. For example,
            // operands "1" and "10" give 1.0 and 10.0.
            if (firstOperand == null || (firstOperand instanceof String && ((String) firstOperand).length() == 0)) {
                operand1 = 0;
            } else if (firstOperand instanceof Number) {
                operand1 = ((Number) firstOperand).doubleValue();
            } else if (firstOperand instanceof String) {
                operand1 = Double.parseDouble((String) firstOperand);
            } else {
                operand1 = Double.parseDouble(firstOperand.toString());
            }
            if (secondOperand == null || (secondOperand instanceof String && ((String) secondOperand).length() == 0)) {
                operand2 = 0;
            } else if (secondOperand instanceof Number) {
                operand2 = ((Number) secondOperand).doubleValue();
            } else if (secondOperand instanceof String) {
                operand2 = Double.parseDouble((String) secondOperand);
            } else {
                operand2 = Double.parseDouble(secondOperand.toString());
            }
        } catch (NumberFormatException nfex) {
            if (firstOperand == null || !firstOperand.equals(Boolean.TRUE)) {
                return false;
            }
        }

        // 取当前输入值
        if (value instanceof Formula) {
            value = ((Formula) value).getValue();
        } else if (value instanceof NodeRef) {
            value = ValueUtil.nodeValue((NodeRef) value);
        }

        // A FormulaCell input always fails. A Number is used as it is, non-empty text must parse
        // as a number, and null or empty text counts as 0.
        if (value instanceof FormulaCell) {
            return false;
        }

        if (value instanceof Number) {
            operator = ((Number) value).doubleValue();
        } else {
            String strValue = null;
            if (value instanceof String) {
                strValue = (String) value;
            } else if (value != null) {
                strValue = value.toString();
            }
            if (strValue != null && strValue.length() > 0) {
                try {
                    operator = Double.parseDouble(strValue);
                } catch (NumberFormatException nfex) {
                    return false;
                }
            }
        }

        // Only Double inputs are tested for a fraction, by their distance from the nearest whole
        // number: 7.0 passes and 7.25 fails.
        if (!allowDecimal && value instanceof Double) {
            double dv2 = ((Double) value).doubleValue();
            if ((dv2 - Math.rint(dv2)) != 0) { // 如果有小数
                return false; // 不符合
            }
        }

        if (firstOperand != null && firstOperand.equals(Boolean.TRUE)) { // 如果是空单元格
            return true;
        }

        // Example: operator 0 with operands 1 and 10 accepts an input of 7 and rejects 11.
        int dtype = dv.getDataOperator();
        return compareByOperator(dtype, operator, operand1, operand2);
    }

    /**
     * 根据 dtype 类型来比较
     *
     * @param dtype    类型
     * @param operator 当前状态下的值(即当前输入或修改后的值，该值可能是当前单元格中原来的值)
     * @param operand1 比较目标1
     * @param operand2 比较目标2
     * @return 是否满足条件
     */
    private static boolean compareByOperator(int dtype, double operator, double operand1, double operand2) {
        // Operators 0 and 1 use both bounds: inside inclusively, and strictly outside. Operators 2
        // to 7 compare with operand1 only, as equal, not equal, greater, less, at least and at
        // most. Unknown operators always pass. Example: operator 1 with bounds 5 and 10 accepts 12
        // and rejects 10.
        switch (dtype) {
            case 0:
                if (operand1 <= operator && operator <= operand2) {
                    return true;
                }
                break;
            case 1:
                if (operator > operand2 || operator < operand1) {
                    return true;
                }
                break;
            case 2:
                if (operator == operand1) {
                    return true;
                }
                break;
            case 3:
                if (operator != operand1) {
                    return true;
                }
                break;
            case 4:
                if (operator > operand1) {
                    return true;
                }
                break;
            case 5:
                if (operator < operand1) {
                    return true;
                }
                break;
            case 6:
                if (operator >= operand1) {
                    return true;
                }
                break;
            case 7:
                if (operator <= operand1) {
                    return true;
                }
                break;
            default:
                return true;
        }

        return false;
    }


    /**
     * Resets both operand fields to null, which checkOperands reads as 0.
     */
    public static void clearOperands() {
        firstOperand = null;
        secondOperand = null;
    }

    /**
     * Hint popups registered by showHintPopup with reuse, at most one per view. The field is null
     * until the first one is created, and again after closeHint removes the last.
     */
    private static Vector openPopups;

    /**
     * Allow types compared with DataValidation.getAllowType. Any other value matches no case in
     * the switches and is accepted.
     */
    final private static int TYPE_NUMBER = 1;
    final private static int TYPE_DECIMAL = 2;
    final private static int TYPE_LIST = 3;
    final private static int TYPE_DATE = 4;
    final private static int TYPE_TIME = 5;
    final private static int TYPE_TEXT_LENGTH = 6;
    final private static int TYPE_CUSTOM = 7;


    /**
     * True when the rectangle built from any validation range overlaps the given inclusive block,
     * which spans endRow - startRow + 1 rows and endCol - startCol + 1 columns. Both rectangles
     * put rows on the x axis and columns on the y axis: rows 4 to 6 of column 1 become x 4, y 1,
     * width 3, height 1.
     */
    public static boolean isRangeValidated(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
        Vector ranges = sheet.getValidationRanges();
        if (ranges == null || ranges.size() == 0) {
            return false;
        }
        int size = ranges.size();
        while (size-- > 0) {
            ValidationRange vr = (ValidationRange) ranges.get(size); // 校验范围.
            Rectangle rect = new Rectangle(vr.getTop(), vr.getLeft(), vr.getHeight(), vr.getWidth());
            if (rect.intersects(startRow, startCol, endRow - startRow + 1, endCol - startCol + 1)) {
                return true;
            }
        }
        return false;
    }
}
