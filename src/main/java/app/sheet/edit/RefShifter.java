package app.sheet.edit;

import app.model.sheet.Formula;
import app.calc.cell.FormulaCell;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ref.AreaReference;
import app.sheet.doc.edit.SheetShiftEdit;
import app.print.action.ImageRestoreAction;
import app.print.action.ObjectSyncAction;
import app.doors.obj.FormatCondition;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.formula.CellFormatState;
import app.formula.FormulaRefUtil;
import app.sheet.formula.token.CellReference;
import app.sheet.formula.parse.CellRefEntry;
import app.ref.RangeRefEntry;
import emo.doors.value.CellValue;
import app.sheet.calc.eval.value.NumberCell;
import app.sheet.formula.token.operand.RefOperand;
import app.ss.util.ClassLoaderUtil;
import app.ss.util.IntKeys;
import emo.doors.BookHandle;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.sheet.PivotContainer;
import emo.sheet.layout.ValueUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * The constructor fixes the target sheets and the door ranges. The public build methods then run
 * prepare to move references and gather the records that ShiftRecordEdit receives.
 */
public final class RefShifter {
    /**
     * The workbook being edited. A reference is moved only when it resolves to this very object,
     * and prepare adds this workbook to the ones it scans when no other lookup found it.
     */
    Workbook sheet;
    /**
     * Holds the index of each target sheet, in the order the constructor received the sheets.
     * isTargetIndex searches it, and shiftDoors and the singleTarget path of prepare read it
     * directly.
     */
    int[] columns;
    /**
     * Copied from the first sheet's isGroupEdit. When true, only sheets from getGroupSheets that
     * are also targets are scanned, and applyAdjust skips the object-list formula, array formula
     * and collectEmpty steps.
     */
    private boolean wholeSpan;
    /**
     * Either this flag or noRecord switches the shifter to a no-record pass: prepare skips
     * shiftDoors, adjustCell and moveRef record nothing, and shiftCellRow moves only references
     * with no end, through shiftCurrent. countShift also negates its result when this flag is set.
     */
    boolean noUndo;
    /**
     * In shiftCurrent this flag picks the direction: when set, positions grow by each door's size;
     * when clear, they shrink.
     */
    boolean noRecord;
    /**
     * Used only in mode 2. True moves references along rows and counts only doors that cover their
     * columns; false moves them along columns and counts only doors that cover their rows.
     */
    private boolean horizontalFirst;
    /**
     * True when the doors are being inserted, false when they are deleted. The counting helpers
     * add door sizes when it is true, and report references inside the doors as unmovable when it
     * is false.
     */
    private boolean insertMode;
    /**
     * Set by prepare, applyAdjust and shiftDoor. Every counting helper branches on it, so it must
     * be correct before any reference callback runs.
     */
    int mode;           // 0为行转换，1为列转换，2为按范围转换
    /**
     * Set only by createShift. prepare then scans just the first target sheet of this workbook
     * instead of every workbook that refers to the targets.
     */
    private boolean singleTarget;
    /**
     * Shared verdict from the counting helpers. It is set when a start would pass the upper bound
     * on insert, when a reference lies wholly inside deleted doors, or when a block covers it only
     * partly. shiftCellRow, shiftCellCol and shiftDoor clear it before they compute and return its
     * negation.
     */
    private boolean changed;
    /**
     * The inserted or deleted ranges, held as CellRange objects with inclusive bounds. Every
     * helper sums over all of them.
     */
    private Vector doors;

    /**
     * Gathers cells moved along rows (filled by recordRowOp). The next set gathers cells moved
     * along columns (recordColOp), and the third gathers cells found inside deleted doors
     * (recordRef). prepare creates new sets on each run, and flushOps turns them into the arrays
     * below.
     */
    private HashSet deferredRows;
    private HashSet deferredCols;
    private HashSet deferredRefs;

    /**
     * Arrays built by flushOps at the end of prepare and handed to ShiftRecordEdit. buildRows and
     * buildCols read them only after prepare returns, so they hold that run's records.
     */
    private RefTarget[] rowOps;
    private RefTarget[] colOps;
    private RefTarget[] refOps;

    /**
     * Builds the full change for one range on one sheet. It uses a shifter with a single target
     * and a single door, moved either as a block (buildCols, mode 2) or by whole rows or columns
     * (buildRows). finishShift then runs RecalcEngine.adjustFormula on the workbook. For
     * buildRows, wholeSpan picks rows over columns; for buildCols, it becomes horizontalFirst.
     */
    public static Change createShift(Workbook sheet, SheetModel ss, int startRow, int startCol, int endRow, int endCol, boolean blockShift, boolean insert, boolean wholeSpan) {
        Vector doors = new Vector();
        doors.add(new CellRange(startRow, startCol, endRow, endCol));
        ChangeList changes = new ChangeList();
        RefShifter adjuster = new RefShifter(sheet, new SheetModel[] {ss}, doors);
        // Must be set before building, because prepare reads it to limit the scan to this one
        // sheet.
        adjuster.singleTarget = true;
        changes.add(blockShift ? adjuster.buildCols(insert, wholeSpan) : adjuster.buildRows(insert, wholeSpan));
        adjuster.finishShift(sheet);
        changes.end();
        return changes;
    }

    /**
     * 创建对象
     * @param sheet Workbook
     * @param sheets SheetModel[]
     * @param doors Vector 单元格范围
     */
    public RefShifter(Workbook sheet, SheetModel[] sheets, Vector doors) {
        this.sheet = sheet;
        noUndo = false;
        noRecord = false;
        changed = false;
        // The group flag is read from the first sheet only, so sheets must hold at least one
        // element; the other sheets only supply their indexes.
        this.wholeSpan = sheets[0].isGroupEdit();
        // A new vector receives the ranges, so later adds or removes on the caller's vector do not
        // reach this shifter. The CellRange objects themselves are shared with the caller.
        this.doors = new Vector();
        this.doors.addAll(doors);
        columns = new int[sheets.length];
        for (int i = 0; i < sheets.length; i++) {
            columns[i] = sheets[i].getIndex();
        }
    }

    /**
     * 创建行或列转换变化
     * @param insert boolean
     * @param wholeSpan boolean 为true时按行转换，否则按列转换
     * @return Change
     */
    public Change buildRows(boolean insert, boolean wholeSpan) {
        ChangeList changes = new ChangeList();
        int transType = wholeSpan ? 0 : 1;
        // prepare runs before the two edits are built. It sets mode and insertMode, moves the
        // references and fills rowOps, colOps and refOps, which ShiftRecordEdit then receives.
        prepare(insert, transType);
        changes.add(new SheetShiftEdit(sheet, columns, transType, this));
        changes.add(new ShiftRecordEdit(this, insertMode, rowOps, colOps, refOps));
        changes.end();
        return changes;
    }

    /**
     * 创建按范围转换变化
     * @param insert boolean
     * @param wholeSpan boolean
     * @return Change
     */
    public Change buildCols(boolean insert, boolean wholeSpan) {
        ChangeList changes = new ChangeList();
        // Unlike in buildRows, the SheetShiftEdit is created here before prepare runs, and it is
        // given the fixed mode 2.
        changes.add(new SheetShiftEdit(sheet, columns, 2, this));
        // Must be in place before prepare, because matchesRow, matchesEdge and every mode 2
        // counting helper read it while references are moved.
        horizontalFirst = wholeSpan;
        prepare(insert, 2);
        changes.add(new ShiftRecordEdit(this, insertMode, rowOps, colOps, refOps));
        changes.end();
        return changes;
    }

    /**
     * 创建行列转换
     * @param by0 boolean
     * @param by1 boolean
     * @param by2 boolean
     * @return Change
     */
    public Change applyAdjust(boolean by0, boolean by1, boolean by2) {
        // Trace of the flags. by0 false and by2 true gives mode 0 (rows). Both false gives mode 1
        // (columns). by0 true gives mode 2 (block) whatever by2 is.
        if (by2 && !by0) {
            mode = 0;
        } else if (!by2 && !by0) {
            mode = 1;
        } else {
            mode = 2;
        }
        // Together with mode, this sets all three fields the reference callbacks read; this method
        // does not run prepare.
        insertMode = by1;
        horizontalFirst = by2;

        ChangeList changes = new ChangeList();
        // Object-list formulas, array formulas and collectEmpty are handled only outside group
        // editing. Conditions and validations below are handled in both cases, limited to target
        // group sheets when grouped.
        if (!wholeSpan) {
            Vector objects = sheet.getObjectList();
            if (objects != null && objects.size() != 0) {
                // Added to the change list before fixSharedFormulas rewrites the tokens of those
                // objects.
                changes.add(new ObjectSyncAction(sheet));
                fixSharedFormulas(objects, sheet);
            }

            if (sheet.getArrayFormulaCount() > 0) {
                // Added to the change list before rebaseArrays filters the array tokens in place.
                changes.add(new ImageRestoreAction(sheet));
                rebaseArrays(sheet);
            }
            changes.add(collectEmpty());
        }
        adjustRowRefs();
        adjustColRefs();
        changes.end();
        return changes;
    }

    /**
     * Works in two passes over the object list. The first pass filters a copy of the tokens of
     * each formula that belongs to this book and sits on a target sheet, keeping only the cells
     * whose tokens came out different. The second pass swaps in the new tokens. The first
     * RangeTracker call therefore sees the cells with their old tokens, and the second sees them
     * with their new ones.
     */
    private void fixSharedFormulas(Vector fs, Workbook model) {
        Vector targetList = new Vector();
        Vector originalList = new Vector();
        int count = fs.size();
        for (int i = 0; i < count; i++) {
            FormulaCell curCell = (FormulaCell) fs.get(i);
            // Cells of other books, or on sheets outside columns, are left as they are.
            if (curCell.belongsTo(model.getBookId()) && isTargetIndex(curCell.getSheetIndex(model))) {
                Formula refF = curCell.getFormula();
                // For a Formula-typed variable this test is false only for null, so it skips only
                // cells that have no formula.
                if (refF instanceof Formula) {
                    Formula exp = refF;
                    // a copy: removeDisallowedRefs moves the references it is given in place
                    CellValue[] val = exp instanceof emo.ss1.cell.ValueHolder ? ((emo.ss1.cell.ValueHolder) exp).getTokensCopy() : ((Formula) exp.clone()).getTokens();
                    FormulaRefUtil.removeDisallowedRefs(model, val, this);
                    // Unchanged formulas are dropped here, so neither RangeTracker call nor update
                    // touches them.
                    if (!exp.sameTokens(val)) {
                        targetList.add(curCell);
                        originalList.add(val);
                    }
                }
            }
        }
        count = targetList.size();
        FormulaCell[] array = (FormulaCell[]) targetList.toArray(new FormulaCell[count]);
        if (count > 0) {
            // Runs while the affected cells still hold their old tokens, with both flags false.
            RangeTracker.updateFormulaCells(model, array, false, false);
        }
        for (int i = 0; i < count; i++) {
            FormulaCell curCell = (FormulaCell) targetList.get(i);
            Formula refF = curCell.getFormula();
            if (refF instanceof Formula) {
                // Installs the filtered copy; update then refreshes the cell from it.
                refF.setTokens((CellValue[]) originalList.get(i));
                curCell.update();
            }
        }
        if (count > 0) {
            // Runs once the new tokens are in place, with both flags true.
            RangeTracker.updateFormulaCells(model, array, true, true);
        }
    }

    /**
     * Filters, in place, the array tokens of every array formula cell that belongs to this book
     * and lies on a target sheet. It goes through the model's whole sheet list, and each sheet's
     * array is written back with setArrayCells even when none of its cells matched.
     */
    private void rebaseArrays(Workbook model) {
        Vector idx = model.getSheets();
        int t = idx.size();
        for (int j = 0; j < t; j++) {
            SheetModel im = (SheetModel) idx.get(j);
            FormulaCell[] formulaCells = im.getArrayCells();
            // Sheets without array formulas are skipped.
            if (formulaCells == null) {
                continue;
            }
            int n = formulaCells.length;
            for (int k = 0; k < n; k++) {
                if (formulaCells[k].belongsTo(model.getBookId()) && isTargetIndex(formulaCells[k].getSheetIndex(model))) {
                    Formula refF = formulaCells[k].getFormula();
                    if (refF instanceof Formula) {
                        FormulaRefUtil.removeDisallowedRefs(model, refF.getArrayTokens(), this);
                    }
                }
            }
            im.setArrayCells(formulaCells);
        }
    }

    /**
     * 调整条件格式中的公式引用
     */
    private void adjustRowRefs() {
        // Outside group editing, the conditions of every sheet in the workbook are passed on, each
        // with its own sheet index. When grouped, only target group sheets are visited.
        Vector objects = wholeSpan ? sheet.getGroupSheets() : sheet.getSheets();
        int size = objects.size();
        for (int i = 0; i < size; i++) {
            SheetModel sheetModel = (SheetModel) objects.get(i);
            int sheetIndex = sheetModel.getIndex();
            if (wholeSpan && !isTargetIndex(sheetIndex)) {
                continue;
            }
            Vector regions = sheetModel.getConditionRegions();
            if (regions != null && regions.size() > 0) {
                int count = regions.size();
                for (int j = 0; j < count; j++) {
                    // A region whose style has no conditions is skipped.
                    FormatCondition[] formatConditions = ((Region) regions.get(j)).getStyle().getConditions();
                    if (formatConditions == null) {
                        continue;
                    }
                    int n = formatConditions.length;
                    for (int k = 0; k < n; k++) {
                        // Both formulas of a condition go through removeForbiddenRefs with this
                        // shifter and are set back on the condition. Values that are not Formula
                        // objects are left alone.
                        Object formula = formatConditions[k].getFormula1();
                        if (formula instanceof Formula) {
                            Workbook sheet = this.sheet;
                            FormulaRefUtil.removeForbiddenRefs(sheet, sheet, sheetIndex, (Formula) formula, this);
                            formatConditions[k].setFormula1(formula);
                        }
                        formula = formatConditions[k].getFormula2();
                        if (formula instanceof Formula) {
                            Workbook sheet = this.sheet;
                            FormulaRefUtil.removeForbiddenRefs(sheet, sheet, sheetIndex, (Formula) formula, this);
                            formatConditions[k].setFormula2(formula);
                        }
                        // Saved for each condition under the sheet's id, whether or not a formula
                        // moved.
                        formatConditions[k].save(sheetModel.getId());
                    }
                }
            }
        }
    }

    /**
     * 调整数据有效性中的公式引用
     */
    private void adjustColRefs() {
        // Walks each sheet's validation ranges in the same way as adjustRowRefs. Both validation
        // formulas are passed to removeForbiddenRefs with this shifter, and the validation is then
        // saved to the sheet's record store.
        Vector objects = wholeSpan ? sheet.getGroupSheets() : sheet.getSheets();
        int size = objects.size();
        for (int i = 0; i < size; i++) {
            SheetModel sheetModel = (SheetModel) objects.get(i);
            int sheetIndex = sheetModel.getIndex();
            if (wholeSpan && !isTargetIndex(sheetIndex)) {
                continue;
            }
            Vector validations = sheetModel.getValidationRanges();
            if (validations != null && validations.size() > 0) {
                int count = validations.size();
                for (int j = 0; j < count; j++) {
                    DataValidation dataValidation = ((ValidationRange) validations.get(j)).getValidation();
                    Object formula = dataValidation.getFormula1();
                    if (formula instanceof Formula) {
                        Workbook sheet = this.sheet;
                        FormulaRefUtil.removeForbiddenRefs(sheet, sheet, sheetIndex, (Formula) formula, this);
                    }
                    formula = dataValidation.getFormula2();
                    if (formula instanceof Formula) {
                        Workbook sheet = this.sheet;
                        FormulaRefUtil.removeForbiddenRefs(sheet, sheet, sheetIndex, (Formula) formula, this);
                    }
                    // Saved once per validation, also when neither formula is a Formula.
                    dataValidation.save(sheetModel.getRecordStore());
                }
            }
        }
    }

    /**
     * Returns null under group editing; otherwise it returns an ended ChangeList, which
     * applyAdjust adds to its own list.
     */
    private Change collectEmpty() {
        if (wholeSpan) {
            return null;
        }
        ChangeList changeList = new ChangeList();
        Vector vector = sheet.getSheets();
        int n = vector.size();
        for (int i = 0; i < n; i++) {
            SheetModel sheetModel = (SheetModel) vector.get(i);
            if (isTargetIndex(sheetModel.getIndex())) {
                Object oldSpan = sheetModel.getProperty(210, 5);
                if (oldSpan instanceof int[] && sheetModel.getObjectById(((int[]) oldSpan)[0]) == null) {
                }
            }
        }
        changeList.end();
        return changeList;
    }

    /**
     * 单元格转换
     * @param by0 boolean
     */
    public void shiftDoors(boolean by0) {
        // Reads insertMode and mode as set by prepare or applyAdjust. prepare calls this method
        // with by0 false.
        boolean flag = insertMode;
        int type = mode;

        // Moves the stored row or column of each Formula cell on the target sheets by the
        // total height or width of the doors before it. When by0 and insertMode differ the cell
        // moves down or right, otherwise up or left.
        for (int c = columns.length - 1; c >= 0; c--) {
            int sheetIndex = columns[c];
            PivotContainer workbook = (PivotContainer) sheet.getItemAt(sheetIndex);
            int rows = workbook.getUsedRowCount();
            boolean stopped = false;
            for (int r = 0; r < rows; r++) {
                int cols = workbook.getColumnCount(r);
                boolean breakLoop = false;
                for (int ci = 0; ci < cols; ci++) {
                    int i = r, j = ci;
                    Object oj = workbook.getCellValue(i, j);
                    if (oj instanceof Formula) {
                        Formula p1 = (Formula) oj;
                        int ret = p1.getType();
                        // Only type 0 formulas are re-registered in RangeTracker at their new
                        // position; type 3 formulas are skipped entirely.
                        boolean reRegister = ret == 0;
                        if (ret == 3) {
                            continue;
                        }
                        boolean flagA = false;
                        int fixCount = 0;
                        int s = doors.size();
                        switch (type) {
                            // Row mode: each door whose first row is at or above the cell adds its
                            // height. Example: with doors on rows 2-4 and 10 and a cell on row 12,
                            // fixCount is 3 + 1 = 4, so an insert moves the cell to row 16 and a
                            // delete moves it to row 8. When by0 and flag are both false and the
                            // cell sits inside a door, flagA stops the count.
                            case 0: {
                                for (int doorIndex = 0; doorIndex < s; doorIndex++) {
                                    CellRange doors = (CellRange) this.doors.get(doorIndex);
                                    if (i < doors.getStartRow()) {
                                        continue;
                                    }
                                    if (!by0 && !flag && i <= doors.getEndRow()) {
                                        flagA = true;
                                        break;
                                    }
                                    fixCount += doors.getEndRow() - doors.getStartRow() + 1;
                                }
                                int newRow;
                                if (by0 != flag) {
                                    // A move past row 1048575 sets stopped, which ends the scan of
                                    // this whole sheet; later sheets are still processed.
                                    if (i + fixCount > 1048575) {
                                        stopped = true;
                                        break;
                                    }
                                    newRow = i + fixCount;
                                    p1.row = newRow;
                                } else {
                                    // A cell inside a deleted door is not moved. breakLoop ends
                                    // the scan of its row, and the next row continues.
                                    if (flagA) {
                                        breakLoop = true;
                                        break;
                                    }
                                    newRow = i - fixCount;
                                    p1.row = newRow;
                                }
                                // No door lies at or above the cell, so nothing else about it
                                // changes.
                                if (fixCount == 0) {
                                    continue;
                                }
                                // Formulas carrying flag 16384 are only marked with 1024.
                                // Otherwise, those containing token 611 are adjusted at the new
                                // position right away.
                                if (p1.hasFlag(16384)) {
                                    p1.setFlag(true, 1024);
                                } else if (FormulaRefUtil.containsToken(workbook, p1, 611)) {
                                    RecalcEngine.adjustFormulaCell(workbook, newRow, j, p1);
                                }
                                // When hasReferenceTo reports true for the row form, a type 0 cell
                                // is dropped from RangeTracker at its old position and added at
                                // the new one, and then the formula is adjusted there.
                                if (FormulaRefUtil.hasReferenceTo(workbook, p1, true)) {
                                    if (reRegister) {
                                        RangeTracker.trackCell(workbook, i, j, p1, false);
                                        RangeTracker.trackCell(workbook, newRow, j, p1, true);
                                    }
                                    RecalcEngine.adjustFormulaCell(workbook, newRow, j, p1);
                                }
                                break;
                            }
                            // Column mode mirrors row mode, using door widths, the bound 16383 and
                            // token 603. A column overflow ends only the current row, and the
                            // stored column is narrowed to short.
                            case 1: {
                                for (int doorIndex = 0; doorIndex < s; doorIndex++) {
                                    CellRange doors = (CellRange) this.doors.get(doorIndex);
                                    if (j < doors.getStartColumn()) {
                                        continue;
                                    }
                                    if (!by0 && !flag && j <= doors.getEndColumn()) {
                                        flagA = true;
                                        break;
                                    }
                                    fixCount += doors.getEndColumn() - doors.getStartColumn() + 1;
                                }
                                int newCol;
                                if (by0 != flag) {
                                    if (j + fixCount > 16383) {
                                        breakLoop = true;
                                        break;
                                    }
                                    newCol = j + fixCount;
                                    p1.column = (short) newCol;
                                } else {
                                    if (flagA) {
                                        break;
                                    }
                                    newCol = j - fixCount;
                                    p1.column = (short) newCol;
                                }
                                if (fixCount == 0) {
                                    continue;
                                }
                                if (p1.hasFlag(16384)) {
                                    p1.setFlag(true, 1024);
                                } else if (FormulaRefUtil.containsToken(workbook, p1, 603)) {
                                    RecalcEngine.adjustFormulaCell(workbook, i, newCol, p1);
                                }
                                if (FormulaRefUtil.hasReferenceTo(workbook, p1, false)) {
                                    if (reRegister) {
                                        RangeTracker.trackCell(workbook, i, j, p1, false);
                                        RangeTracker.trackCell(workbook, i, newCol, p1, true);
                                    }
                                    RecalcEngine.adjustFormulaCell(workbook, i, newCol, p1);
                                }
                                break;
                            }
                            case 2:
                                // Block mode along rows: only doors whose columns include the
                                // cell's column count, each by its height, so cells beside a block
                                // keep their row.
                                if (horizontalFirst) {
                                    for (int doorIndex = 0; doorIndex < s; doorIndex++) {
                                        CellRange doors = (CellRange) this.doors.get(doorIndex);
                                        if (j < doors.getStartColumn() || j > doors.getEndColumn()) {
                                            continue;
                                        }
                                        if (i < doors.getStartRow()) {
                                            continue;
                                        }
                                        if (!by0 && !flag && i <= doors.getEndRow()) {
                                            flagA = true;
                                            break;
                                        }
                                        fixCount += doors.getEndRow() - doors.getStartRow() + 1;
                                    }
                                    int newRow;
                                    if (by0 != flag) {
                                        if (i + fixCount > 1048575) {
                                            break;
                                        }
                                        newRow = i + fixCount;
                                        p1.row = newRow;
                                    } else {
                                        if (flagA) {
                                            break;
                                        }
                                        newRow = i - fixCount;
                                        p1.row = newRow;
                                    }
                                    if (fixCount == 0) {
                                        continue;
                                    }
                                    if (p1.hasFlag(16384)) {
                                        p1.setFlag(true, 1024);
                                    } else if (FormulaRefUtil.containsToken(workbook, p1, 611)) {
                                        RecalcEngine.adjustFormulaCell(workbook, newRow, j, p1);
                                    }
                                    if (FormulaRefUtil.hasReferenceTo(workbook, p1, true)) {
                                        if (reRegister) {
                                            RangeTracker.trackCell(workbook, i, j, p1, false);
                                            RangeTracker.trackCell(workbook, newRow, j, p1, true);
                                        }
                                        RecalcEngine.adjustFormulaCell(workbook, newRow, j, p1);
                                    }
                                } else {
                                    // Block mode along columns: only doors whose rows include the
                                    // cell's row count, each by its width.
                                    for (int doorIndex = 0; doorIndex < s; doorIndex++) {
                                        CellRange doors = (CellRange) this.doors.get(doorIndex);
                                        if (i < doors.getStartRow() || i > doors.getEndRow()) {
                                            continue;
                                        }
                                        if (j < doors.getStartColumn()) {
                                            continue;
                                        }
                                        if (!by0 && !flag && j <= doors.getEndColumn()) {
                                            flagA = true;
                                            break;
                                        }
                                        fixCount += doors.getEndColumn() - doors.getStartColumn() + 1;
                                    }
                                    int newCol;
                                    if (by0 != flag) {
                                        if (j + fixCount > 16383) {
                                            breakLoop = true;
                                            break;
                                        }
                                        newCol = j + fixCount;
                                        p1.column = (short) newCol;
                                    } else {
                                        if (flagA) {
                                            break;
                                        }
                                        newCol = j - fixCount;
                                        p1.column = (short) newCol;
                                    }
                                    if (fixCount == 0) {
                                        continue;
                                    }
                                    if (p1.hasFlag(16384)) {
                                        p1.setFlag(true, 1024);
                                    } else if (FormulaRefUtil.containsToken(workbook, p1, 603)) {
                                        RecalcEngine.adjustFormulaCell(workbook, i, newCol, p1);
                                    }
                                    if (FormulaRefUtil.hasReferenceTo(workbook, p1, false)) {
                                        if (reRegister) {
                                            RangeTracker.trackCell(workbook, i, j, p1, false);
                                            RangeTracker.trackCell(workbook, i, newCol, p1, true);
                                        }
                                        RecalcEngine.adjustFormulaCell(workbook, i, newCol, p1);
                                    }
                                }
                        }
                    }
                    // Both flags end the column loop of the current row; only stopped also ends
                    // the row loop below.
                    if (stopped || breakLoop) {
                        break;
                    }
                }
                if (stopped) {
                    break;
                }
            }
        }
    }

    /**
     * 公式单元格转换
     */
    public void prepare(boolean insert, int mode) {
        // Recalculates through the application context before any position or reference moves.
        RecalcEngine.recalcSheet(this.sheet.getContext().getAppContext());
        this.mode = mode;
        insertMode = insert;
        // Cell positions move only on a recording pass. With either flag set, the cells keep their
        // positions and only references are handled.
        if (!noUndo && !noRecord) {
            shiftDoors(false);
        }

        // Fresh sets for this run, so records from an earlier prepare on the same shifter are not
        // carried over.
        deferredRows = new HashSet();
        deferredCols = new HashSet();
        deferredRefs = new HashSet();

        // Every workbook whose formulas refer to a target sheet is scanned, plus this workbook
        // itself when it is not among them.
        Vector targetWorkbooks = ReferenceUtil.collectSheetsReferencing(sheet, columns);
        if (!targetWorkbooks.contains(sheet)) {
            targetWorkbooks.add(sheet);
        }
        String sheetName = sheet.getName();
        Vector refs = new Vector();
        // Passed as recordInDoors. It is true when deleting or when noRecord is set, and
        // adjustCell then skips formulas inside the doors after any record is made. When inserting
        // on a recording pass, those formulas are moved like any other.
        boolean flag = !insert || noRecord;
        if (!singleTarget) {
            // Workbooks and their sheets are scanned from last to first, and refs is one vector
            // reused for every cell.
            for (int i = targetWorkbooks.size() - 1; i >= 0; i--) {
                Workbook workbook = (Workbook) targetWorkbooks.get(i);
                Vector sheetModels = wholeSpan ? workbook.getGroupSheets() : workbook.getSheets();
                for (int j = sheetModels.size() - 1; j >= 0; j--) {
                    adjustCell(workbook, (SheetModel) sheetModels.get(j), refs, sheetName, flag);
                }
            }
        } else {
            // Only the first target sheet of this workbook is scanned.
            adjustCell(sheet, sheet.getItemAt(columns[0]), refs, sheetName, flag);
        }
        // Copies the three sets into the arrays that the build methods pass to ShiftRecordEdit.
        flushOps();
    }

    /**
     * 单元格变化
     * @param workbook Workbook 目标文档
     * @param sm SheetModel
     * @param refs Vector
     * @param sheetName String
     * @param recordInDoors boolean
     */
    private void adjustCell(Workbook workbook, SheetModel sm, Vector refs, String sheetName, boolean recordInDoors) {
        // Outside group editing, every sheet passed in is scanned. The targetSheet test only
        // decides whether a cell's own place inside the doors matters.
        boolean targetSheet = isTargetSheet(sm);
        if (wholeSpan && !targetSheet) {
            return;
        }
        int rows = sm.getRowCount();
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            int cols = sm.getColumnCount(rowIndex);
            for (int colIndex = 0; colIndex < cols; colIndex++) {
                Object cell = sm.getCellValue(rowIndex, colIndex);
                if (!(cell instanceof Formula)) {
                    continue;
                }
                Formula formula = (Formula) cell;
                int type = formula.getType();
                // Only formula types 0 and 2 are moved; all other types are skipped.
                if (type != 0 && type != 2) {
                    continue;
                }
                // For a formula inside a door on a target sheet, deleting on a recording pass
                // records it and drops it from RangeTracker. When recordInDoors is set, the
                // formula is then left unmoved.
                if (targetSheet && inDoors(rowIndex, colIndex)) {
                    if (!insertMode && !noUndo && !noRecord) {
                        recordRef(workbook.getName(), sm.getIndex(), rowIndex, colIndex);
                        RangeTracker.removeCell((PivotContainer) sm, rowIndex, colIndex, formula);
                    }
                    if (recordInDoors) {
                        continue;
                    }
                }
                if (type == 2) {
                    // the cells of an array formula share its tokens: each moves a copy of its own
                    formula.setTokens(((Formula) formula.clone()).getTokens());
                }
                // collectRefs fills refs with the cell's references. The first one, scanning from
                // the end, that reaches the doors sends the whole formula to moveRef once.
                ReferenceUtil.collectRefs(workbook, sm, rowIndex, colIndex, formula, refs);
                for (int k = refs.size() - 1; k >= 0; k--) {
                    Object ref = refs.get(k);
                    if ((ref instanceof CellRefEntry && matchesRow((CellRefEntry) ref, sheetName))
                            || (ref instanceof RangeRefEntry && matchesEdge((RangeRefEntry) ref, sheetName))) {
                        // this.sheet is passed as moveRef's book argument, while workbook stays
                        // the workbook being scanned.
                        moveRef(workbook, sm, rowIndex, colIndex, formula, sheet);
                        break;
                    }
                }
                // Clearing refs keeps one cell's references from being tested again for the next
                // cell.
                refs.clear();
            }
        }
    }

    /**
     * True only when sm belongs to this very workbook object and its index is a target.
     */
    private boolean isTargetSheet(SheetModel sm) {
        if ((sheet == sm.getWorkbook()) && isTargetIndex(sm.getIndex())) {
            return true;
        }
        return false;
    }

    /**
     * True when (row, col) lies inside any door, with inclusive bounds on both axes.
     */
    private boolean inDoors(int row, int col) {
        for (int i = doors.size() - 1; i >= 0; i--) {
            CellRange cr = (CellRange) doors.get(i);
            if (row >= cr.getStartRow() && row <= cr.getEndRow()
                    && col >= cr.getStartColumn() && col <= cr.getEndColumn()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A single-cell reference can be affected only if its book name equals the edited workbook's
     * name, it names a target sheet, and it lies at or past the first door on the shifted axis.
     * Example: doors starting on rows 5 and 9 give minRow 5, so in mode 0 a reference to row 3 is
     * skipped and one to row 7 is moved.
     */
    private boolean matchesRow(CellRefEntry row, String sheetName) {
        if (!sheetName.equals(row.getBookName())) {
            return false;
        }
        if (!(isTargetIndex(row.getSheetIndex()))) {
            return false;
        }
        switch (mode) {
            case 0: {
                if (row.getRow() >= minRow()) {
                    return true;
                }
                break;
            }
            case 1: {
                if (row.getCol() >= minCol()) {
                    return true;
                }
                break;
            }
            case 2: {
                if (horizontalFirst) {
                    if (row.getRow() >= minRow()) {
                        return true;
                    }
                } else {
                    if (row.getCol() >= minCol()) {
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * For ranges, the end edge (row2 or col2) is tested, so a range that starts before the doors
     * but reaches them still matches. Example: rows 2-6 with a door from row 5 gives 6 >= 5. Every
     * sheet from firstSheet to lastSheet must be a target.
     */
    private boolean matchesEdge(RangeRefEntry range, String sheetName) {
        if (!sheetName.equals(range.getBookName())) {
            return false;
        }
        if (!(rangeInTargets(range.firstSheet, range.lastSheet))) {
            return false;
        }
        switch (mode) {
            case 0: {
                if (range.row2 >= minRow()) {
                    return true;
                }
                break;
            }
            case 1: {
                if (range.col2 >= minCol()) {
                    return true;
                }
                break;
            }
            case 2: {
                if (horizontalFirst) {
                    if (range.row2 >= minRow()) {
                        return true;
                    }
                } else {
                    if (range.col2 >= minCol()) {
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }

    /** Set when a change made with this shifter was taken back, so its state no longer holds. */
    private boolean modified;

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    /** The sheet test under the name FormulaRefUtil uses. */
    public boolean isSheetIncluded(int index) {
        return isTargetIndex(index);
    }

    /** Shifts the reference that CellFormatState holds by rows, columns or blocks, as this shift runs. */
    public boolean checkToken(CellValue value, Workbook source, Workbook target) {
        return shiftCellRow(value, source, target);
    }

    /**
     * The references of cell formulas, conditions and validations (FormulaRefUtil.filterTokens,
     * removeForbiddenRefs): shiftCellRow, which moves them by rows, columns or blocks as this shift
     * runs, and back (shiftCurrent) when its undo runs prepare again.
     */
    public boolean adjustToken(CellValue value, Workbook source, Workbook target) {
        return shiftCellRow(value, source, target);
    }

    /**
     * Linear search of columns; every other sheet test in this class goes through it.
     */
    public boolean isTargetIndex(int index) {
        for (int i = columns.length - 1; i >= 0; i--) {
            if (columns[i] == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * An index2 of -1 means a single sheet. Reversed bounds are swapped, so (4, 2) checks sheets
     * 2, 3 and 4, and all of them must be targets.
     */
    private boolean rangeInTargets(int index1, int index2) {
        int last = index2 == -1 ? index1 : index2;
        if (last < index1) {
            int temp = last;
            last = index1;
            index1 = temp;
        }
        for (int i = index1; i <= last; i++) {
            if (!(isTargetIndex(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Smallest door start row. The search starts from 1048575, which is also the result when there
     * are no doors.
     */
    private int minRow() {
        int t = 1048575;
        for (int i = doors.size() - 1; i >= 0; i--) {
            int index = ((CellRange) doors.elementAt(i)).getStartRow();
            if (index < t) {
                t = index;
            }
        }
        return t;
    }

    /**
     * Smallest door start column. The search starts from 16383, which is also the result when
     * there are no doors.
     */
    private int minCol() {
        int t = 16383;
        for (int i = doors.size() - 1; i >= 0; i--) {
            int index = ((CellRange) doors.elementAt(i)).getStartColumn();
            if (index < t) {
                t = index;
            }
        }
        return t;
    }

    /**
     * Moves the references of one formula cell. The clone taken first is the formula as it was,
     * and it goes into the row or column record. Type 0 formulas are taken out of RangeTracker
     * before the tokens change and added back at the formula's row and column afterwards.
     */
    private void moveRef(Workbook workbook, SheetModel sm, int row, int col, Formula old, Workbook book) {
        Formula recored = (Formula) old.clone();
        int sheetIndex = sm.getIndex();
        boolean inMacro = old.getType() == 0;

        if (inMacro) {
            RangeTracker.trackCell((PivotContainer) sm, row, col, old, false);
        }

        // the shift moves a copy of its own: an undo step may hold these tokens (CellRecordAction)
        old.setTokens(((Formula) old.clone()).getTokens());
        // The returned bits decide below what gets recorded for this cell.
        int result = FormulaRefUtil.filterTokens(workbook, book, sheetIndex, old, this);

        // Name references are applied only on inserts in row or column mode.
        if (insertMode && mode != 2) {
            FormulaRefUtil.applyNameRef(old, sheet);
        }

        int currentRow = old.row;
        // Masking with 0xffff reads the short column as an unsigned value.
        int currentCol = old.column & 0xffff;
        if (inMacro) {
            RangeTracker.trackCell((PivotContainer) sm, currentRow, currentCol, old, true);
        }
        // No-record passes stop here: nothing is recorded and RecalcEngine is not called.
        if (noUndo || noRecord) {
            return;
        }

        // Bit 0x02 files the cell among the row records; otherwise bit 0x01 files it among the
        // column records. With either bit set, the formula is then adjusted at its current row and
        // column.
        if ((result & 0x03) != 0) {
            if ((result & 0x02) != 0) {
                recordRowOp(workbook.getName(), sheetIndex, row, col, recored);
            } else if ((result & 0x01) != 0) {
                recordColOp(workbook.getName(), sheetIndex, row, col, recored);
            }

            RecalcEngine.adjustFormulaCell(sm, currentRow, currentCol, old);
        }
    }

    /**
     * 调整当前引用的起始行或起始列
     * @param value CellValue
     * @return boolean
     */
    private boolean shiftCurrent(CellValue value) {
        // Used on no-record passes for references with no end. The row (read through getAlignment)
        // or the column (through getIndentLevel) moves by the size of each door at or before it,
        // added when noRecord is set and subtracted otherwise. Doors are walked from last to
        // first, and each test uses the running value. Example: with doors on rows 2-3 and 6-8 and
        // a reference on row 10, adding gives 13 then 15, and subtracting gives 7 then 5.
        if (mode == 0 || (mode == 2 && horizontalFirst)) {
            int row = CellFormatState.getAlignment();
            int col = CellFormatState.getIndentLevel();
            for (int i = doors.size() - 1; i >= 0; i--) {
                CellRange cr = (CellRange) doors.elementAt(i);
                int sr = cr.getStartRow();
                int er = cr.getEndRow();
                int sc = cr.getStartColumn();
                int ec = cr.getEndColumn();
                if (row < sr) {
                    continue;
                }
                // In block mode, only doors whose columns include the reference's column count.
                if (mode == 0 || (mode == 2 && col >= sc && col <= ec)) {
                    if (noRecord) {
                        row += er - sr + 1;
                    } else {
                        row -= er - sr + 1;
                    }
                }
            }

            CellFormatState.setIndent(row, value);
        } else if (mode == 1 || (mode == 2 && !horizontalFirst)) {
            int col = CellFormatState.getIndentLevel();
            int row = CellFormatState.getAlignment();
            for (int i = doors.size() - 1; i >= 0; i--) {
                CellRange cr = (CellRange) doors.elementAt(i);
                int sc = cr.getStartColumn();
                int ec = cr.getEndColumn();
                int sr = cr.getStartRow();
                int er = cr.getEndRow();
                if (col < sc) {
                    continue;
                }
                // In block mode, only doors whose rows include the reference's row count.
                if (mode == 1 || (mode == 2 && row >= sr && row <= er)) {
                    if (noRecord) {
                        col += ec - sc + 1;
                    } else {
                        col -= ec - sc + 1;
                    }
                }
            }
            CellFormatState.setBorderWidth(col, value);
        }
        // Always true, so the caller goes on with the next step.
        return true;
    }

    /**
     * 调整公式中的引用
     * @param value 当前处理的引用
     * @param source 引用所在的文档
     * @param target 当前文档
     * @return 是否还需要继续进行接下来的公式修正
     */
    public boolean shiftCellRow(CellValue value, Workbook source, Workbook target) {
        // The current reference's bounds come from CellFormatState. The start row and column are
        // read through getAlignment and getIndentLevel, and the end row and column through
        // getBorderStyle and getFontSize; an end of -1 is treated as no end.
        int index = CellFormatState.getFormulaIndex();
        int startRow = CellFormatState.getAlignment();
        int startColumn = CellFormatState.getIndentLevel();
        int endRow = CellFormatState.getBorderStyle();
        int endColumn = CellFormatState.getFontSize();

        String sheetName = CellFormatState.getFormulaText(source);
        // The reference's book is looked up by name, and when none is found the reference counts
        // as belonging to source. A reference that does not resolve to target is left untouched,
        // and true is returned.
        BookHandle book = target.getContext().getDocument().getBookTable().findBook(sheetName);
        if ((book == null ? source : book.getWorkbook()) != target) {
            return true;
        }

        // When a sheet index is present, every sheet in the cached span must be a target;
        // otherwise the reference stays.
        if (index != -1 && !rangeInTargets(CellFormatState.getCachedRow(source), CellFormatState.getCachedCol(source))) {
            return true;
        }

        // No-record passes move only references with neither end; ranges are left as they are.
        if (noRecord || noUndo) {
            if (endRow == -1 && endColumn == -1) {
                return shiftCurrent(value);
            }
            return true;
        }

        // Cleared here so that a verdict from the previous reference does not carry over to this
        // one.
        changed = false;
        switch (mode) {
            case 0: {
                // A reference spanning rows 0 to 1048575 covers whole columns, so row mode leaves
                // it as it is.
                if (startRow == 0 && endRow == 1048575) {
                    return true;
                }
                // Insert example: rows 5-9 with rows 3-4 inserted gives both shifts as 2, so the
                // reference becomes rows 7-11. Delete example: rows 5-9 with rows 6-7 deleted
                // gives a start shift of 0 and an end shift of -2, so the reference becomes rows
                // 5-7.
                int startShift = countShift(startRow, startColumn, endRow, endColumn, true);
                int endShift = countShift(startRow, startColumn, endRow, endColumn, false);
                if (changed) {
                    break;
                }
                if (endRow != -1) {
                    // On delete, a start shift that exceeds the end shift by more than the span
                    // means every row of the range is gone. Nothing is then written, and false is
                    // returned.
                    changed = !insertMode && startShift - endShift > endRow - startRow;
                }
                if (!changed) {
                    CellFormatState.setIndent(startRow + startShift, value);
                    if (endRow != -1 && !noUndo && !noRecord) {
                        CellFormatState.setRotation(endRow + endShift, value);
                    }
                }
                break;
            }
            case 1: {
                // Column mode mirrors row mode; a reference spanning columns 0 to 16383 covers
                // whole rows and is left alone.
                if (startColumn == 0 && endColumn == 16383) {
                    return true;
                }
                int startShift = countShift(startRow, startColumn, endRow, endColumn, true);
                int endShift = countShift(startRow, startColumn, endRow, endColumn, false);
                if (changed) {
                    break;
                }
                if (endColumn != -1) {
                    changed = !insertMode && startShift - endShift > endColumn - startColumn;
                }
                if (!changed) {
                    CellFormatState.setBorderWidth(startColumn + startShift, value);
                    if (endColumn != -1 && !noUndo && !noRecord) {
                        CellFormatState.setBorderColor(endColumn + endShift, value);
                    }
                }
                break;
            }
            case 2: {
                // Block mode first asks checkBlock whether a door covers only part of the
                // reference across the shifted axis, which marks the reference unmovable.
                checkBlock(startRow, startColumn, endRow, endColumn);
                int startShift = countShift(startRow, startColumn, endRow, endColumn, true);
                int endShift = countShift(startRow, startColumn, endRow, endColumn, false);
                if (changed) {
                    break;
                }

                if (horizontalFirst) {
                    if (startRow == 0 && endRow == 1048575) {
                        return true;
                    }
                    if (endRow != -1) {
                        changed = !insertMode && startShift - endShift > endRow - startRow;
                    }
                    CellFormatState.setIndent(startRow + startShift, value);
                    if (endRow != -1 && !noUndo && !noRecord) {
                        CellFormatState.setRotation(endRow + endShift, value);
                    }
                    // On delete the cross axis also moves. countBlock moves the start column past
                    // the leading columns, and the end column back over the trailing columns, that
                    // doors spanning the reference's rows remove.
                    if (!insertMode) {
                        CellFormatState.setBorderWidth(startColumn + countBlock(startRow, startColumn, endRow, endColumn, true), value);
                        if (endColumn != -1 && !noUndo && !noRecord) {
                            CellFormatState.setBorderColor(endColumn + countBlock(startRow, startColumn, endRow, endColumn, false), value);
                        }
                    }
                } else {
                    if (startColumn == 0 && endColumn == 16383) {
                        return true;
                    }
                    if (endColumn != -1) {
                        changed = !insertMode && startShift - endShift > endColumn - startColumn;
                    }
                    CellFormatState.setBorderWidth(startColumn + startShift, value);
                    if (endColumn != -1 && !noUndo && !noRecord) {
                        CellFormatState.setBorderColor(endColumn + endShift, value);
                    }
                    if (!insertMode) {
                        CellFormatState.setIndent(startRow + countBlock(startRow, startColumn, endRow, endColumn, true), value);
                        if (endRow != -1 && !noUndo && !noRecord) {
                            CellFormatState.setRotation(endRow + countBlock(startRow, startColumn, endRow, endColumn, false), value);
                        }
                    }
                }
            }
        }
        // True tells the caller to carry on; false means the reference could not be kept.
        return !changed;
    }

    /**
     * 按引用的起止位置分别调整引用
     * @param value 当前处理的引用
     * @param source 引用所在的文档
     * @param target 当前文档
     * @return boolean
     */
    public boolean shiftCellCol(CellValue value, Workbook source, Workbook target) {
        // Works like shiftCellRow, but honours per-corner flags. isWrap and isHidden decide
        // whether the start row and start column may move, and isShrink and isItalic do the same
        // for the end; the end flags are read only when an end row exists. An empty name skips the
        // book lookup.
        String name = CellFormatState.getFormulaText(source);
        BookHandle book = name.length() == 0 ? null : target.getContext().getDocument().getBookTable().findBook(name);
        if ((book == null ? source : book.getWorkbook()) != target) {
            return true;
        }

        if (CellFormatState.getFormulaIndex() != -1 && !(rangeInTargets(CellFormatState.getCachedRow(source), CellFormatState.getCachedCol(source)))) {
            return true;
        }

        int startRow = CellFormatState.getAlignment();
        int startColumn = CellFormatState.getIndentLevel();
        int endRow = CellFormatState.getBorderStyle();
        int endColumn = CellFormatState.getFontSize();
        boolean startChangeSign = !CellFormatState.isWrap();
        boolean startEditSign = !CellFormatState.isHidden();
        boolean endChangeSign = true;
        boolean endEditSign = true;

        if (endRow != -1) {
            endChangeSign = !CellFormatState.isShrink();
            endEditSign = !CellFormatState.isItalic();
        }
        changed = false;
        // When all four coordinates may move, the range moves as one through shiftSpan.
        if (startChangeSign && startEditSign && endChangeSign && endEditSign) {
            this.shiftSpan(value, startRow, startColumn, endRow, endColumn, true, true, true, true);
        } else {
            // Otherwise the end corner is shifted first as if it were a lone cell, and false is
            // returned at once if that fails. The row and column then found on value are stored as
            // the end before the start corner is shifted the same way.
            if (endRow != -1) {
                this.shiftSpan(value, endRow, endColumn, -1, -1, endChangeSign, endEditSign, false, false);
                if (changed) {
                    return false;
                }
                int r;
                short c;
                // value must be a NumberCell or a RefOperand; any other type fails the cast.
                if (value instanceof NumberCell) {
                    NumberCell temp = (NumberCell) value;
                    r = temp.row;
                    c = temp.column;
                } else {
                    RefOperand val = (RefOperand) value;
                    r = val.row;
                    c = val.column;
                }
                CellFormatState.setRotation(r, value);
                CellFormatState.setBorderColor(c, value);
            }
            this.shiftSpan(value, startRow, startColumn, -1, -1, startChangeSign, startEditSign, false, false);
        }
        return !changed;
    }

    /**
     * 移动引用的起止位置
     * @param value CellValue
     * @param startRow int
     * @param startColumn int
     * @param endRow int
     * @param endColumn int
     * @param startChangeSign boolean 起始行是否调整
     * @param startEditSign boolean 起始列是否调整
     * @param endChangeSign boolean 结束行是否调整
     * @param endEditSign boolean 结束列是否调整
     */
    private void shiftSpan(CellValue value, int startRow, int startColumn, int endRow, int endColumn, boolean startChangeSign,
                           boolean startEditSign, boolean endChangeSign, boolean endEditSign) {
        // Writes the new bounds straight into value through CellFormatState. When the reference
        // cannot be kept, it sets changed instead of writing. Each sign flag allows its coordinate
        // to move, and an end row of -1 means a lone cell.
        boolean hasEnd = endRow != -1;
        int s = doors.size();
        switch (mode) {
            case 0: {
                // A whole-column reference is left alone in row mode.
                if (startChangeSign && startRow == 0 && endChangeSign && endRow == 1048575) {
                    return;
                }
                int offsetRow = 0;
                int originalRow = endRow;
                int modifiedEnd = 0;
                // Insert: each door starting at or before a coordinate adds its height; for
                // example, rows 5-9 with rows 3-4 inserted become rows 7-11. A start pushed past
                // 1048575 makes the reference unmovable, while an end is clamped there: end
                // 1048574 with three rows inserted above moves by 1.
                if (insertMode) {
                    for (int i = 0; i < s; i++) {
                        CellRange cr = (CellRange) doors.get(i);
                        int sr = cr.getStartRow();
                        int er = cr.getEndRow();
                        if (startChangeSign && startRow >= sr) {
                            offsetRow += er - sr + 1;
                        }
                        if (hasEnd && endRow >= sr) {
                            modifiedEnd += er - sr + 1;
                        }
                    }
                    if (startChangeSign && startRow + offsetRow > 1048575) {
                        changed = true;
                        return;
                    }
                    if (hasEnd && originalRow + modifiedEnd > 1048575) {
                        modifiedEnd = 1048575 - originalRow;
                    }
                } else {
                    // Delete: a lone cell inside a door cannot be kept, while a range keeps what
                    // survives. Example: rows 5-12 with rows 3-6 deleted. The start lies in the
                    // door, so it moves back 5 - 3 = 2 to row 3, and the end drops by the door's 4
                    // rows to 8, giving rows 3-8.
                    for (int i = 0; i < s; i++) {
                        CellRange cr = (CellRange) doors.get(i);
                        int sr = cr.getStartRow();
                        int er = cr.getEndRow();
                        if (startChangeSign && startRow >= sr) {
                            if (!hasEnd) {
                                if (startRow <= er) {
                                    changed = true;
                                    return;
                                }
                                offsetRow -= er - sr + 1;
                            } else {
                                if (startRow > er) {
                                    offsetRow -= er - sr + 1;
                                } else {
                                    // Both ends inside the same door: the whole range is deleted.
                                    if (endRow <= er) {
                                        changed = true;
                                        return;
                                    }
                                    offsetRow -= startRow - sr;
                                }
                            }
                        }
                        if (hasEnd && endRow >= sr) {
                            if (endRow > er) {
                                modifiedEnd -= er - sr + 1;
                            } else {
                                modifiedEnd -= endRow - sr + 1;
                            }
                        }
                    }
                    // A start that ends up below the end means nothing of the range survives.
                    if (hasEnd && startRow + offsetRow > originalRow + modifiedEnd) {
                        changed = true;
                        return;
                    }
                }
                // Row mode writes the start column back unchanged.
                CellFormatState.setIndent(startRow + offsetRow, value);
                CellFormatState.setBorderWidth(startColumn, value);
                if (hasEnd) {
                    CellFormatState.setRotation(originalRow + modifiedEnd, value);
                }
                break;
            }
            case 1: {
                // Column mode mirrors row mode, with widths and the bound 16383.
                if (startEditSign && startColumn == 0 && endEditSign && endColumn == 16383) {
                    return;
                }
                int offsetCol = 0;
                int originalCol = endColumn;
                int modifiedEnd = 0;
                if (insertMode) {
                    for (int i = 0; i < s; i++) {
                        CellRange cr = (CellRange) doors.get(i);
                        int sc = cr.getStartColumn();
                        int ec = cr.getEndColumn();
                        if (startEditSign && startColumn >= sc) {
                            offsetCol += ec - sc + 1;
                        }
                        if (hasEnd && endColumn >= sc) {
                            modifiedEnd += ec - sc + 1;
                        }
                    }
                    if (startEditSign && startColumn + offsetCol > 16383) {
                        changed = true;
                        return;
                    }
                    if (hasEnd && originalCol + modifiedEnd > 16383) {
                        modifiedEnd = 16383 - originalCol;
                    }
                } else {
                    for (int i = 0; i < s; i++) {
                        CellRange cr = (CellRange) doors.get(i);
                        int sc = cr.getStartColumn();
                        int ec = cr.getEndColumn();
                        if (startEditSign && startColumn >= sc) {
                            if (!hasEnd) {
                                if (startColumn <= ec) {
                                    changed = true;
                                    return;
                                }
                                offsetCol -= ec - sc + 1;
                            } else {
                                if (startColumn > ec) {
                                    offsetCol -= ec - sc + 1;
                                } else {
                                    if (endColumn <= ec) {
                                        changed = true;
                                        return;
                                    }
                                    offsetCol -= startColumn - sc;
                                }
                            }
                        }
                        if (hasEnd && endColumn >= sc) {
                            if (endColumn > ec) {
                                modifiedEnd -= ec - sc + 1;
                            } else {
                                modifiedEnd -= endColumn - sc + 1;
                            }
                        }
                    }
                    if (hasEnd && startColumn + offsetCol > originalCol + modifiedEnd) {
                        changed = true;
                        return;
                    }
                }
                CellFormatState.setIndent(startRow, value);
                CellFormatState.setBorderWidth(startColumn + offsetCol, value);
                if (hasEnd) {
                    CellFormatState.setBorderColor(originalCol + modifiedEnd, value);
                }
                break;
            }
            // Block mode: horizontalFirst moves rows within the doors' columns; otherwise columns
            // move within the doors' rows. Both axes are written at the end.
            case 2: {
                int offsetRow = 0;
                int originalRow = endRow;
                int modifiedEndRow = 0;
                int offsetCol = 0;
                int originalCol = endColumn;
                int modifiedEndCol = 0;
                if (horizontalFirst) {
                    if (startChangeSign && startRow == 0 && endChangeSign && endRow == 1048575) {
                        return;
                    }
                    if (insertMode) {
                        for (int i = 0; i < s; i++) {
                            CellRange cr = (CellRange) doors.get(i);
                            int sr = cr.getStartRow();
                            int er = cr.getEndRow();
                            int sc = cr.getStartColumn();
                            int ec = cr.getEndColumn();
                            // On insert, a range moves only for doors whose columns hold all of
                            // it, and a lone cell only for doors whose columns include its column.
                            if (hasEnd && startColumn >= sc && endColumn <= ec) {
                                if (startRow >= sr) {
                                    offsetRow += er - sr + 1;
                                }
                                if (endRow >= sr) {
                                    modifiedEndRow += er - sr + 1;
                                }
                            } else if (!hasEnd && startEditSign && startColumn >= sc && startColumn <= ec) {
                                if (startChangeSign && startRow >= sr) {
                                    offsetRow += er - sr + 1;
                                }
                            }
                        }
                        if (startChangeSign && startRow + offsetRow > 1048575) {
                            changed = true;
                            return;
                        }
                        if (hasEnd && originalRow + modifiedEndRow > 1048575) {
                            modifiedEndRow = 1048575 - originalRow;
                        }
                    } else {
                        // Delete of a lone cell: a door in its column that holds its row deletes
                        // it, and doors above it in that column move it up by their height.
                        if (!hasEnd) {
                            for (int i = 0; i < s; i++) {
                                CellRange cr = (CellRange) doors.get(i);
                                int sr = cr.getStartRow();
                                int er = cr.getEndRow();
                                int sc = cr.getStartColumn();
                                int ec = cr.getEndColumn();
                                if (startChangeSign && startRow >= sr && startEditSign && startColumn >= sc && startColumn <= ec) {
                                    if (startRow <= er) {
                                        changed = true;
                                        return;
                                    }
                                    offsetRow -= er - sr + 1;
                                }
                            }
                        } else {
                            for (int i = 0; i < s; i++) {
                                CellRange cr = (CellRange) doors.get(i);
                                int sr = cr.getStartRow();
                                int er = cr.getEndRow();
                                int sc = cr.getStartColumn();
                                int ec = cr.getEndColumn();
                                if (startColumn >= sc && endColumn <= ec) { // 在一定的范围内
                                    if (startRow >= sr) {
                                        if (endRow <= er) {
                                            changed = true;
                                            return;
                                        }
                                        if (startRow > er) {
                                            offsetRow -= er - sr + 1;
                                        } else {
                                            offsetRow -= startRow - sr;
                                        }
                                    }
                                    if (endRow >= sr) {
                                        if (endRow > er) {
                                            modifiedEndRow -= er - sr + 1;
                                        } else {
                                            modifiedEndRow -= endRow - sr + 1;
                                        }
                                    }
                                } else if (startColumn >= sc && startColumn <= ec) {
                                    // A door that holds only the reference's start column, across
                                    // all the reference's rows, removes those columns from the
                                    // front. Example: columns 4-8 with a door over columns 3-5
                                    // moves the start by 5 - 4 + 1 = 2, to column 6.
                                    if (startRow >= sr && endRow <= er) {
                                        offsetCol += ec - startColumn + 1;
                                    }
                                } else if (endColumn >= sc && endColumn <= ec) {
                                    // A door that holds only the end column pulls the end back to
                                    // just before the door.
                                    if (startRow >= sr && endRow <= er) {
                                        modifiedEndCol -= endColumn - sc + 1;
                                    }
                                }
                            }
                            // Crossed bounds on either axis mean the range is gone.
                            if (hasEnd && (startRow + offsetRow > originalRow + modifiedEndRow || startColumn + offsetCol > originalCol + modifiedEndCol)) {
                                changed = true;
                                return;
                            }
                        }
                    }
                } else {
                    // Column-first block mode mirrors the branch above, with rows and columns
                    // swapped.
                    if (startEditSign && startColumn == 0 && endEditSign && endColumn == 16383) {
                        return;
                    }
                    if (insertMode) {
                        for (int i = 0; i < s; i++) {
                            CellRange cr = (CellRange) doors.get(i);
                            int sr = cr.getStartRow();
                            int er = cr.getEndRow();
                            int sc = cr.getStartColumn();
                            int ec = cr.getEndColumn();
                            if (hasEnd && startRow >= sr && endRow <= er) {
                                if (startColumn >= sc) {
                                    offsetCol += ec - sc + 1;
                                }
                                if (endColumn >= sc) {
                                    modifiedEndCol += ec - sc + 1;
                                }
                            } else if (!hasEnd && startChangeSign && startRow >= sr && startRow <= er) {
                                if (startEditSign && startColumn >= sc) {
                                    offsetCol += ec - sc + 1;
                                }
                            }
                        }
                        if (startColumn + offsetCol > 16383) {
                            changed = true;
                            return;
                        }
                        if (hasEnd && originalCol + modifiedEndCol > 16383) {
                            modifiedEndCol = 16383 - originalCol;
                        }
                    } else {
                        if (!hasEnd) {
                            for (int i = 0; i < s; i++) {
                                CellRange cr = (CellRange) doors.get(i);
                                int sr = cr.getStartRow();
                                int er = cr.getEndRow();
                                int sc = cr.getStartColumn();
                                int ec = cr.getEndColumn();
                                if (startEditSign && startColumn >= sc && startChangeSign && startRow >= sr && startRow <= er) {
                                    if (startColumn <= ec) {
                                        changed = true;
                                        return;
                                    }
                                    offsetCol -= ec - sc + 1;
                                }
                            }
                        } else {
                            for (int i = 0; i < s; i++) {
                                CellRange cr = (CellRange) doors.get(i);
                                int sr = cr.getStartRow();
                                int er = cr.getEndRow();
                                int sc = cr.getStartColumn();
                                int ec = cr.getEndColumn();
                                if (startRow >= sr && endRow <= er) {
                                    if (startColumn >= sc) {
                                        if (endColumn <= ec) {
                                            changed = true;
                                            return;
                                        }
                                        if (startColumn > ec) {
                                            offsetCol -= ec - sc + 1;
                                        } else {
                                            offsetCol -= startColumn - sc;
                                        }
                                    }
                                    if (endColumn >= sc) {
                                        if (endColumn > ec) {
                                            modifiedEndCol -= ec - sc + 1;
                                        } else {
                                            modifiedEndCol -= endColumn - sc + 1;
                                        }
                                    }
                                } else if (startRow >= sr && startRow <= er) {
                                    // A door covering the start row and all of the reference's
                                    // columns moves the start row to just past the door. Example:
                                    // rows 4-9 with a door over rows 2-5 adds 5 - 4 + 1 = 2,
                                    // giving row 6.
                                    if (startColumn >= sc && endColumn <= ec) {
                                        offsetRow += er - startRow + 1;
                                    }
                                } else if (endRow >= sr && endRow <= er) {
                                    if (startColumn >= sc && endColumn <= ec) {
                                        modifiedEndRow -= endRow - sr + 1;
                                    }
                                }
                            }
                            if (hasEnd && (startRow + offsetRow > originalRow + modifiedEndRow || startColumn + offsetCol > originalCol + modifiedEndCol)) {
                                changed = true;
                                return;
                            }
                        }
                    }
                }
                // Block mode writes all four bounds, the end ones only for ranges.
                CellFormatState.setIndent(startRow + offsetRow, value);
                CellFormatState.setBorderWidth(startColumn + offsetCol, value);
                if (hasEnd) {
                    CellFormatState.setRotation(originalRow + modifiedEndRow, value);
                    CellFormatState.setBorderColor(originalCol + modifiedEndCol, value);
                }
            }
        }
    }

    /**
     * 单元格范围变化
     * @param mode_ int
     * @param range CellRange
     * @return boolean
     */
    public boolean shiftDoor(int mode_, CellRange range) {
        // Applies the shiftCellRow computation to a CellRange in place; mode_ replaces the mode
        // field for this call and for later ones. It returns false when the range cannot be kept,
        // and in row and column modes the range is then left unchanged.
        changed = false;
        mode = mode_;
        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        int endRow = range.getEndRow();
        int endColumn = range.getEndColumn();

        switch (mode) {
            case 0: {
                if (startRow == 0 && endRow == 1048575) {
                    return true;
                }
                int startShift = countShift(startRow, startColumn, endRow, endColumn, true);
                int endShift = countShift(startRow, startColumn, endRow, endColumn, false);
                if (changed) {
                    break;
                }
                changed = !insertMode && startShift - endShift > endRow - startRow;
                if (!changed) {
                    range.setStartRow(startRow + startShift);
                    range.setEndRow(endRow + endShift);
                }
                break;
            }
            case 1: {
                if (startColumn == 0 && endColumn == 16383) {
                    return true;
                }
                int startShift = countShift(startRow, startColumn, endRow, endColumn, true);
                int endShift = countShift(startRow, startColumn, endRow, endColumn, false);
                if (changed) {
                    break;
                }
                changed = !insertMode && startShift - endShift > endColumn - startColumn;
                if (!changed) {
                    range.setStartColumn(startColumn + startShift);
                    range.setEndColumn(endColumn + endShift);
                }
                break;
            }
            case 2: {
                checkBlock(startRow, startColumn, endRow, endColumn);
                int startShift = countShift(startRow, startColumn, endRow, endColumn, true);
                int endShift = countShift(startRow, startColumn, endRow, endColumn, false);
                if (changed) {
                    break;
                }
                if (horizontalFirst) {
                    if (startRow == 0 && endRow == 1048575) {
                        return true;
                    }
                    changed = !insertMode && startShift - endShift > endRow - startRow;
                    range.setStartRow(startRow + startShift);
                    range.setEndRow(endRow + endShift);
                    if (!insertMode) {
                        range.setStartColumn(startColumn + countBlock(startRow, startColumn, endRow, endColumn, true));
                        // A one-column range keeps its end column; only wider ranges move the end
                        // by countBlock.
                        if (endColumn != startColumn) {
                            range.setEndColumn(endColumn + countBlock(startRow, startColumn, endRow, endColumn, false));
                        }
                    }
                } else {
                    if (startColumn == 0 && endColumn == 16383) {
                        return true;
                    }
                    changed = !insertMode && startShift - endShift > endColumn - startColumn;
                    range.setStartColumn(startColumn + startShift);
                    range.setEndColumn(endColumn + endShift);
                    if (!insertMode) {
                        range.setStartRow(startRow + countBlock(startRow, startColumn, endRow, endColumn, true));
                        // A one-row range keeps its end row; only taller ranges move the end by
                        // countBlock.
                        if (endRow != startRow) {
                            range.setEndRow(endRow + countBlock(startRow, startColumn, endRow, endColumn, false));
                        }
                    }
                }

            }
        }
        return !changed;
    }

    /**
     * 检查单元格范围是否只覆盖引用的一部分
     * @param row int 起始行
     * @param col int 起始列
     * @param doorRow int 结束行
     * @param doorCol int 结束列
     */
    private void checkBlock(int row, int col, int doorRow, int doorCol) {
        // Sets changed when a door covers only part of the reference across the shifted axis. With
        // horizontalFirst, a door qualifies when it starts at or above the reference's first row
        // and either covers the start column but ends before the end column, or covers the end
        // column but begins after the start column. For example, columns 2-6 with a door over
        // columns 1-4 qualifies. On delete, doors that reach the reference's end row are not
        // counted.
        int s = doors.size();
        if (horizontalFirst) {
            if (insertMode) {
                for (int j = 0; j < s; j++) {
                    CellRange cr = (CellRange) doors.elementAt(j);
                    int mcr = cr.getStartRow();
                    int mcc = cr.getStartColumn();
                    int mecc = cr.getEndColumn();
                    if (mcr > row) {
                        continue;
                    }
                    if (!((mcc <= col && mecc >= col && mecc < doorCol) || (mecc >= doorCol && mcc <= doorCol && mcc > col))) {
                        continue;
                    }
                    changed = true;
                    return;
                }
            } else {
                for (int j = 0; j < s; j++) {
                    CellRange cr = (CellRange) doors.elementAt(j);
                    int mcr = cr.getStartRow();
                    int mercr = cr.getEndRow();
                    int mcc = cr.getStartColumn();
                    int mecc = cr.getEndColumn();
                    if (mcr > row || mercr >= doorRow) {
                        continue;
                    }
                    if (!((mcc <= col && mecc >= col && mecc < doorCol) || (mecc >= doorCol && mcc <= doorCol && mcc > col))) {
                        continue;
                    }
                    changed = true;
                    return;
                }
            }
        } else {
            // Without horizontalFirst, the same test runs with rows and columns swapped.
            if (insertMode) {
                for (int j = 0; j < s; j++) {
                    CellRange cr = (CellRange) doors.elementAt(j);
                    int mcc = cr.getStartColumn();
                    int mcr = cr.getStartRow();
                    int mercr = cr.getEndRow();
                    if (mcc > col) {
                        continue;
                    }
                    if (!((mcr <= row && mercr >= row && mercr < doorRow) || (mercr >= doorRow && mcr <= doorRow && mcr > row))) {
                        continue;
                    }
                    changed = true;
                    return;
                }
            } else {
                for (int j = 0; j < s; j++) {
                    CellRange cr = (CellRange) doors.elementAt(j);
                    int mcc = cr.getStartColumn();
                    int mecc = cr.getEndColumn();
                    int mcr = cr.getStartRow();
                    int mecr = cr.getEndRow();
                    if (mcc > col || mecc >= doorCol) {
                        continue;
                    }
                    if (!((mcr <= row && mecr >= row && mecr < doorRow) || (mecr >= doorRow && mcr <= doorRow && mcr > row))) {
                        continue;
                    }
                    changed = true;
                    return;
                }
            }
        }
    }

    /**
     * 计算被单元格范围整体覆盖的行或列数
     * @param row int 起始行
     * @param col int 起始列
     * @param doorRow int 结束行
     * @param doorColumn int 结束列
     * @param startChange boolean 是否为起始位置
     */
    private int countBlock(int row, int col, int doorRow, int doorColumn, boolean startChange) {
        // Counts the columns (with horizontalFirst) or rows removed at one edge of the reference
        // by doors spanning its whole other axis. The doors' positions on that axis are gathered
        // in a map, then counted contiguously inward from the start edge or from the end edge.
        // Example: columns 3-7 on rows 2-4, with a door over rows 0-10 and columns 1-4, gives 2 at
        // the start and 0 at the end. Full coverage sets changed, and end counts are returned
        // negative.
        int shift = 0;
        HashMap map = new HashMap();
        int s = doors.size();
        if (horizontalFirst) {
            for (int j = 0; j < s; j++) {
                CellRange cr = (CellRange) doors.elementAt(j);
                int cr1 = cr.getStartRow();
                int er1 = cr.getEndRow();
                int sc1 = cr.getStartColumn();
                int ec1 = cr.getEndColumn();
                if (cr1 > row || er1 < doorRow || sc1 > doorColumn || ec1 < col) {
                    continue;
                }
                // A door adds each of its columns, even those outside the reference; the counting
                // walk stays within the reference's bounds.
                for (int k = sc1; k <= ec1; k++) {
                    map.put(IntKeys.key(k), IntKeys.key(k));
                }
            }
            if (!map.isEmpty()) {
                if (startChange) {
                    for (int j = col; j <= doorColumn && map.containsKey(IntKeys.key(j)); j++) {
                        shift++;
                    }
                } else {
                    for (int j = doorColumn; j >= col && map.containsKey(IntKeys.key(j)); j--) {
                        shift++;
                    }
                }
                if (shift > doorColumn - col) {
                    changed = true;
                }
            }
        } else {
            for (int j = 0; j < s; j++) {
                CellRange cr = (CellRange) doors.elementAt(j);
                int cr1 = cr.getStartRow();
                int er1 = cr.getEndRow();
                int sc1 = cr.getStartColumn();
                int ec1 = cr.getEndColumn();
                if (sc1 > col || ec1 < doorColumn || cr1 > doorRow || er1 < row) {
                    continue;
                }
                for (int k = cr1; k <= er1; k++) {
                    map.put(IntKeys.key(k), IntKeys.key(k));
                }
            }
            if (!map.isEmpty()) {
                if (startChange) {
                    for (int j = row; j <= doorRow && map.containsKey(IntKeys.key(j)); j++) {
                        shift++;
                    }
                } else {
                    for (int j = doorRow; j >= row && map.containsKey(IntKeys.key(j)); j--) {
                        shift++;
                    }
                }
                if (shift > doorRow - row) {
                    changed = true;
                }
            }
        }
        if (!startChange) {
            shift = -shift;
        }
        return shift;
    }

    /**
     * 获得应当移动的位置
     * @param startRow int 起始行
     * @param startCol int 起始列
     * @param doorRow int 结束行
     * @param doorColumn int 结束列
     * @param startChange boolean 是否为起始位置
     */
    private int countShift(int startRow, int startCol, int doorRow, int doorColumn, boolean startChange) {
        // Picks the helper for the current mode. On delete, or when noUndo is set, it negates the
        // count so that the value can be added directly to the coordinate.
        int shift = 0;
        switch (mode) {
            case 0: {
                shift = countRows(startRow, doorRow, startChange);
                break;
            }
            case 1: {
                shift = countCols(startCol, doorColumn, startChange);
                break;

            }
            case 2: {
                if (horizontalFirst) {
                    shift = countRowSpan(startRow, startCol, doorRow, doorColumn, startChange);
                } else {
                    shift = countColSpan(startRow, startCol, doorRow, doorColumn, startChange);
                }
            }
        }
        if (noUndo || !insertMode) {
            shift = -shift;
        }
        return shift;
    }

    /**
     * 计算由于范围内单元格发生行变化时引用应该变化多少
     * @param startRow int
     * @param doorRow int
     * @param startChange boolean
     */
    private int countRows(int startRow, int doorRow, boolean startChange) {
        // Measures one edge: the start row when startChange is true, otherwise the end row.
        int row = startChange ? startRow : doorRow;
        int shift = 0;
        int s = doors.size();
        // Insert: every door starting at or above the row adds its height. If the result passes
        // 1048575, an end is clamped (end 1048574 with 3 rows gives 1) and a start marks the
        // reference unmovable.
        if (insertMode) {
            for (int j = 0; j < s; j++) {
                CellRange cr = (CellRange) doors.elementAt(j);
                int cr1 = cr.getStartRow();
                int er = cr.getEndRow();
                if (row < cr1) {
                    continue;
                }
                shift += er - cr1 + 1;
            }
            if (row + shift > 1048575) {
                if (!startChange) {
                    return 1048575 - row;
                } else {
                    changed = true;
                }
            }
            return shift;
        }
        // Delete of a multi-row range. For the start, a door that also holds the end means the
        // range is gone; a door wholly above adds its height; and a door holding the start adds
        // the rows between its top and the start. For the end, a door holding it adds the rows up
        // to and including it. Example: rows 5-12 with door 3-6 gives 2 for the start and 4 for
        // the end, so after negation the range is rows 3-8.
        if (doorRow != -1 && doorRow != startRow) {
            if (startChange) {
                for (int j = 0; j < s; j++) {
                    CellRange cr = (CellRange) doors.elementAt(j);
                    int cr1 = cr.getStartRow();
                    int er = cr.getEndRow();
                    if (row < cr1) {
                        continue;
                    }
                    if (doorRow <= er) {
                        changed = true;
                    } else if (row > er) {
                        shift += er - cr1 + 1;
                    } else {
                        shift += row - cr1;
                    }
                }
                return shift;
            } else {
                for (int j = 0; j < s; j++) {
                    CellRange cr = (CellRange) doors.elementAt(j);
                    int cr1 = cr.getStartRow();
                    int er = cr.getEndRow();
                    if (row < cr1) {
                        continue;
                    }
                    if (row > er) {
                        shift += er - cr1 + 1;
                    } else {
                        shift += row - cr1 + 1;
                    }
                }
                return shift;
            }
        }
        // Delete of a lone cell or a one-row range: a door holding the row marks it unmovable, and
        // doors above add their height.
        for (int j = 0; j < s; j++) {
            CellRange cr = (CellRange) doors.elementAt(j);
            int cr1 = cr.getStartRow();
            int er = cr.getEndRow();
            if (row < cr1) {
                continue;
            }
            if (row <= er) {
                changed = true;
            } else {
                shift += er - cr1 + 1;
            }
        }
        return shift;
    }

    /**
     * 计算由于范围内单元格发生列变化时引用应该变化多少
     * @param startCol int
     * @param doorColumn int
     * @param startChange boolean
     */
    private int countCols(int startCol, int doorColumn, boolean startChange) {
        // Column version of countRows, with the bound 16383.
        int col = startChange ? startCol : doorColumn;
        int shift = 0;
        int s = doors.size();
        if (insertMode) {
            for (int j = 0; j < s; j++) {
                CellRange cr = (CellRange) doors.elementAt(j);
                int cc = cr.getStartColumn();
                int ecc = cr.getEndColumn();
                if (col < cc) {
                    continue;
                }
                shift += ecc - cc + 1;
            }
            if (col + shift > 16383) {
                if (!startChange) {
                    return 16383 - col;
                } else {
                    changed = true;
                }
            }
            return shift;
        }
        if (doorColumn != -1 && doorColumn != startCol) {
            if (startChange) {
                for (int j = 0; j < s; j++) {
                    CellRange cr = (CellRange) doors.elementAt(j);
                    int cc = cr.getStartColumn();
                    int ecc = cr.getEndColumn();
                    if (col < cc) {
                        continue;
                    }
                    if (doorColumn <= ecc) {
                        changed = true;
                    } else if (col > ecc) {
                        shift += ecc - cc + 1;
                    } else {
                        shift += col - cc;
                    }
                }
                return shift;
            } else {
                for (int j = 0; j < s; j++) {
                    CellRange cr = (CellRange) doors.elementAt(j);
                    int cc = cr.getStartColumn();
                    int ecc = cr.getEndColumn();
                    if (col < cc) {
                        continue;
                    }
                    if (col > ecc) {
                        shift += ecc - cc + 1;
                    } else {
                        shift += col - cc + 1;
                    }
                }
                return shift;
            }
        }
        for (int j = 0; j < s; j++) {
            CellRange cr = (CellRange) doors.elementAt(j);
            int cc = cr.getStartColumn();
            int ecc = cr.getEndColumn();

            if (col < cc) {
                continue;
            }
            if (col <= ecc) {
                changed = true;
            } else {
                shift += ecc - cc + 1;
            }
        }
        return shift;
    }

    /**
     * 按范围计算行变化
     * @param startRow int
     * @param startCol int
     * @param doorRow int
     * @param doorColumn int
     * @param startChange boolean
     * @return int
     */
    private int countRowSpan(int startRow, int startCol, int doorRow, int doorColumn, boolean startChange) {
        // Block mode along rows. Works like countRows, but a door counts only when its columns
        // hold the whole reference (ranges, flag true) or the reference's column (lone cells, end
        // row -1).
        int row = startChange ? startRow : doorRow;
        boolean flag = doorRow != -1;
        int shift = 0;
        int s = doors.size();
        if (insertMode) {
            for (int j = 0; j < s; j++) {
                CellRange cr = (CellRange) doors.elementAt(j);
                int cr1 = cr.getStartRow();
                int er = cr.getEndRow();
                int cc = cr.getStartColumn();
                int ec = cr.getEndColumn();
                if (row < cr1) {
                    continue;
                }
                if (flag && startCol >= cc && doorColumn <= ec) {
                    shift += er - cr1 + 1;
                } else if (!flag && startCol >= cc && startCol <= ec) {
                    shift += er - cr1 + 1;
                }
            }
            if (row + shift > 1048575) {
                if (!startChange) {
                    return 1048575 - row;
                } else {
                    changed = true;
                }
            }
            return shift;
        }
        if (!flag) {
            for (int j = 0; j < s; j++) {
                CellRange cr = (CellRange) doors.elementAt(j);
                int cr1 = cr.getStartRow();
                int er = cr.getEndRow();
                int cc = cr.getStartColumn();
                int ec = cr.getEndColumn();
                if (row < cr1 || startCol < cc || startCol > ec) {
                    continue;
                }
                if (row <= er) {
                    changed = true;
                } else {
                    shift += er - cr1 + 1;
                }
            }
            return shift;
        }
        if (startChange) {
            for (int j = 0; j < s; j++) {
                CellRange cr = (CellRange) doors.elementAt(j);
                int cr1 = cr.getStartRow();
                int er = cr.getEndRow();
                int cc = cr.getStartColumn();
                int ec = cr.getEndColumn();
                if (row < cr1 || startCol < cc || doorColumn > ec) {
                    continue;
                }
                if (doorRow <= er) {
                    changed = true;
                } else if (row > er) {
                    shift += er - cr1 + 1;
                } else {
                    shift += row - cr1;
                }
            }
            return shift;
        } else {
            for (int j = 0; j < s; j++) {
                CellRange cr = (CellRange) doors.elementAt(j);
                int cr1 = cr.getStartRow();
                int er = cr.getEndRow();
                int cc = cr.getStartColumn();
                int ec = cr.getEndColumn();
                if (row < cr1 || startCol < cc || doorColumn > ec) {
                    continue;
                }
                if (row > er) {
                    shift += er - cr1 + 1;
                } else {
                    shift += row - cr1 + 1;
                }
            }
            return shift;
        }
    }

    /**
     * 按范围计算列变化
     * @param startRow int
     * @param startCol int
     * @param doorRow int
     * @param doorColumn int
     * @param startChange boolean
     * @return int
     */
    private int countColSpan(int startRow, int startCol, int doorRow, int doorColumn, boolean startChange) {
        // Block mode along columns. Works like countCols, but counts only doors whose rows hold
        // the reference's rows, or its single row for a lone cell.
        int col = startChange ? startCol : doorColumn;
        boolean flag = doorColumn != -1;
        int shift = 0;
        int s = doors.size();
        if (insertMode) {
            for (int j = 0; j < s; j++) {
                CellRange cr = (CellRange) doors.elementAt(j);
                int cc = cr.getStartColumn();
                int ec = cr.getEndColumn();
                int cr1 = cr.getStartRow();
                int er = cr.getEndRow();
                if (col < cc) {
                    continue;
                }
                if (flag && startRow >= cr1 && doorRow <= er) {
                    shift += ec - cc + 1;
                } else if (!flag && startRow >= cr1 && startRow <= er) {
                    shift += ec - cc + 1;
                }
            }
            if (col + shift > 16383) {
                if (!startChange) {
                    return 16383 - col;
                } else {
                    changed = true;
                }
            }
            return shift;
        }
        if (!flag) {
            for (int j = 0; j < s; j++) {
                CellRange cr = (CellRange) doors.elementAt(j);
                int cc = cr.getStartColumn();
                int ec = cr.getEndColumn();
                int cr1 = cr.getStartRow();
                int er = cr.getEndRow();
                if (col < cc || startRow < cr1 || startRow > er) {
                    continue;
                }
                if (col <= ec) {
                    changed = true;
                } else {
                    shift += ec - cc + 1;
                }
            }
            return shift;
        }
        if (startChange) {
            for (int j = 0; j < s; j++) {
                CellRange cr = (CellRange) doors.elementAt(j);
                int cc = cr.getStartColumn();
                int ec = cr.getEndColumn();
                int cr1 = cr.getStartRow();
                int er = cr.getEndRow();
                if (col < cc || startRow < cr1 || doorRow > er) {
                    continue;
                }
                if (doorColumn <= ec) {
                    changed = true;
                } else if (col > ec) {
                    shift += ec - cc + 1;
                } else {
                    shift += col - cc;
                }
            }
            return shift;
        } else {
            for (int j = 0; j < s; j++) {
                CellRange cr = (CellRange) doors.elementAt(j);
                int cc = cr.getStartColumn();
                int ec = cr.getEndColumn();
                int cr1 = cr.getStartRow();
                int er = cr.getEndRow();
                if (col < cc || startRow < cr1 || doorRow > er) {
                    continue;
                }
                if (col > ec) {
                    shift += ec - cc + 1;
                } else {
                    shift += col - cc + 1;
                }
            }
        }
        return shift;
    }

    /**
     * 公式拷贝
     * @param src Formula
     * @return Formula
     */
    public Formula cloneRef(Formula src) {
        // Creates a new formula of the same type through ClassLoaderUtil. Type 1 formulas take the
        // source text, other types take its token array, and every copy takes the source data.
        Formula dest;
        int type = src.getType();
        dest = (Formula) ClassLoaderUtil.newInstance("emo.ss1.e.c", type);
        if (type == 1) {
            dest.setText(src.getText());
        } else {
            dest.setTokens(src.getTokens());
        }
        dest.setData(src.getData());
        return dest;
    }

    private void recordRowOp(String sheetName, int sheetIndex, int row, int col, Formula formula) {
        // recordRowOp and recordColOp keep the formula as it was before moveRef changed it, while
        // recordRef keeps no formula. Because these are HashSets, the arrays that flushOps builds
        // come out in no defined order.
        deferredRows.add(new RefTarget(this, sheetName, sheetIndex, row, col, formula));
    }

    private void recordColOp(String sheetName, int sheetIndex, int row, int col, Formula formula) {
        deferredCols.add(new RefTarget(this, sheetName, sheetIndex, row, col, formula));
    }

    private void recordRef(String sheetName, int sheetIndex, int row, int col) {
        deferredRefs.add(new RefTarget(this, sheetName, sheetIndex, row, col, null));
    }

    private void flushOps() {
        rowOps = (RefTarget[]) deferredRows.toArray(new RefTarget[0]);
        colOps = (RefTarget[]) deferredCols.toArray(new RefTarget[0]);
        refOps = (RefTarget[]) deferredRefs.toArray(new RefTarget[0]);
    }

    public Change createView(Workbook sheet) {
        // Wraps this shifter and the given workbook in a ToggleRefAction.
        return new ToggleRefAction(this, sheet);
    }

    public void finishShift(Workbook sheet) {
        // createShift calls this after the change is built, so RecalcEngine adjusts the workbook's
        // formulas once every reference has moved.
        RecalcEngine.adjustFormula(sheet);
    }

}
