/*
 * Validates a data table, lists its header and column values, and writes into a destination cell
 * either a formula of nested conditional expressions over the table's columns or one criterion
 * value. The constructor reads the selection, widens a lone selected cell to its data region,
 * builds a reference text, creates the shared rule state and passes itself to FillTask. Calls
 * depend on order: checkAndApply stores the table range and sheet, collectSortedValues records the
 * header order that getSortedValuesAt and getSortIndex read, and applyRule composes, evaluates and
 * writes the result through an undoable change list.
 */
package app.ss.dialog.condformat;

import app.ref.CellRef;
import app.style.CellStyle;
import app.cell.ChartValue;
import app.cell.IndexedRange;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.formula.FormulaEvaluator;
import app.formula.FormulaCalculator;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import app.formula2.ReferenceInput;
import app.sheet.edit.DoorCache;
import app.sheet.edit.DoorManager;
import app.sheet.edit.RevisionTracker;
import app.sheet.edit.VerticalSliceAction;
import app.input.SheetView;
import app.ss.util.EmbedSSUtil;
import app.ss.util.SortComparator;
import app.ss.util.ValueUtil;
import app.util.locale.ListSeparator;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.FilterContext;
import emo.doors.address.CellAddress;
import emo.doors.value.CellValue;
import emo.doors.undo.ChangeList;
import emo.doors.FormatTable;
import emo.sheet.PivotContainer;
import emo.ss1.command.ConversionCommand;
import emo.sheet.layout.CellArrayUtil;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.util.ArrayList;
import java.util.Vector;

public class RegionData {
    /**
     * Reference text for the starting range, built once in setup and returned by getFormula; it
     * stays null if setup returns before building it.
     */
    private String formula;
    /**
     * Rule state read by every later call: table range and sheet, rule column, rule items, header
     * order and criterion sources. It is assigned only near the end of setup, so it stays null
     * when setup stops at one of its early checks.
     */
    private ClipPasteHelper ruleData;

    public RegionData(Workbook workbook) {
        setup(workbook);
    }

    /**
     * Each early return follows a message box, except when there is no active sheet; in all those
     * cases no rule state or FillTask is created.
     */
    private void setup(Workbook workbook) {
        SheetModel sheet = workbook.getActiveSheet();
        if (sheet == null) {
            return;
        }
        if (workbook.getSelectedSheets().length > 1) {
            MessageBox.show("w11301");
            return;
        }
        // The original selection list is kept so it can be put back once FillTask has been
        // created.
        Vector vector = sheet.getSelectedRanges();
        if (vector == null) {
            MessageBox.show("w11308");
            return;
        }
        // For one selected cell the range used is the data region found around it, and that region
        // stays selected while FillTask is built; otherwise the reference lists every selected
        // range.
        if (isSingleCell(vector)) {
            CellRange range = (CellRange) vector.get(0);
            CellRange target = CellArrayUtil.findDataRegion(sheet, range.getStartRow(), range.getStartCol());
            buildFormula(sheet, target);
            Vector selection = new Vector();
            selection.add(target);
            sheet.setSelectedRanges(selection, true);
        } else {
            buildFormula(sheet, null);
        }
        // The rule state is created after the reference text, so both exist before FillTask
        // receives this object.
        ruleData = new ClipPasteHelper();
        ruleData.init(sheet);
        new FillTask(sheet.getEngine().getContext().getWindow(), sheet.getEngine().getContext().getSheetView(), sheet, this);
        // Puts back the selection captured at the start, undoing the temporary region selection
        // made for a single cell.
        sheet.setSelectedRanges(vector, true);
    }

    protected ClipPasteHelper getRuleData() {
        return ruleData;
    }

    /**
     * With no region, the reference lists the whole current selection. With a region, its start
     * cell and its size (the row/col flags) are passed along with the active cell.
     */
    private void buildFormula(SheetModel sheet, CellRange range) {
        if (range == null) {
            formula = ReferenceInput.buildRefList((Workbook) null, (SheetModel) null, sheet.getSelectedRanges(), sheet.getActiveCol(), sheet.getActiveRow(), true, EmbedSSUtil.supported);
        } else {
            formula = ValueUtil.buildRangeRef(
                sheet.getActiveCol(),
                sheet.getActiveRow(),
                range.getStartCol(),
                range.getStartRow(),
                range.getRowFlag(),
                range.getColFlag(),
                true,
                EmbedSSUtil.supported
            );
        }
    }

    protected String getFormula() {
        return formula;
    }

    /**
     * Turns typed reference text into resolved references, evaluated relative to the active cell.
     * Null or empty text, or text that does not evaluate to a Formula, yields null. A missing
     * leading '=' is added first, so "A1:C5" is evaluated as "=A1:C5".
     */
    public static CellRef[] parseFormulaRanges(String text, SheetModel sheet) {
        if (text == null || text == "") {
            return null;
        }
        if (text.length() > 0 && text.charAt(0) != '=') {
            text = new StringBuilder(String.valueOf('=')).append(text).toString();
        }
        int row = sheet.getActiveRow();
        int col = sheet.getActiveCol();
        FormulaEvaluator evaluator = FormulaEvaluator.instance;
        Object result = FormulaEvaluator.evaluateText(text, sheet, row, col);
        if (!(result instanceof Formula)) {
            return null;
        }
        return FormulaCalculator.evaluateArray((Formula) result, sheet, row, col);
    }

    /**
     * Accepts exactly one non-null reference; anything else shows a message and returns null. A
     * sheet index of -1 falls back to the current sheet, and the same index is used as both start
     * and end sheet, so the result never spans sheets.
     */
    public static CellAddress makeRangeFromRefs(CellRef[] refs, SheetModel sheet) {
        if (refs != null && refs.length == 1 && refs[0] != null) {
            FilterContext filters = sheet.getEngine().getContext().getFilters();
            int index = refs[0].getSheetIndex(filters) == -1 ? sheet.getIndex() : refs[0].getSheetIndex(filters);
            return new CellAddress(index, index, refs[0].startRow, refs[0].startCol, refs[0].endRow, refs[0].endCol, refs[0].startFlags, refs[0].endFlags);
        }
        MessageBox.show("w11300");
        return null;
    }

    /**
     * Same conversion as makeRangeFromRefs without its checks: refs must be non-empty with a
     * non-null first element, and any further references are ignored.
     */
    public static CellAddress makeRange(CellRef[] refs, SheetModel sheet) {
        FilterContext filters = sheet.getEngine().getContext().getFilters();
        int index = refs[0].getSheetIndex(filters) == -1 ? sheet.getIndex() : refs[0].getSheetIndex(filters);
        return new CellAddress(index, index, refs[0].startRow, refs[0].startCol, refs[0].endRow, refs[0].endCol, refs[0].startFlags, refs[0].endFlags);
    }

    /**
     * Validates a candidate table range and, only when every check passes, stores it and its sheet
     * in the rule state. The checks run in a fixed order and the first failure shows its own
     * message and returns false; a null address returns false with no message.
     */
    protected boolean checkAndApply(CellAddress address, SheetModel sheet) {
        if (address == null) {
            return false;
        }
        // The owning document is looked up by the book key followed by the sheet key;
        // String.valueOf turns a null book key into the text "null". With no document found, a
        // null book key means the current workbook, and any other key leaves no workbook, so the
        // range is rejected.
        DocumentModel document = sheet.getEngine().getContext().getFilters().findDocument(
            new StringBuilder(String.valueOf(address.getBookKey())).append(address.getSheetKey()).toString()
        );
        Workbook workbook = document != null ? document.getSheet() : address.getBookKey() == null ? sheet.getWorkbook() : null;
        SheetModel target = workbook != null ? workbook.getSheet(address.getSheetId(sheet.getEngine().getContext())) : null;
        // A missing sheet is rejected, and so is a different sheet when either it or the current
        // sheet is protected; the current sheet itself passes even when protected.
        if (target == null || ((target.isProtected() || sheet.isProtected()) && sheet != target)) {
            MessageBox.show("w10111");
            return false;
        }
        int startRow = address.getStartRow();
        int startCol = address.getStartCol();
        int endRow = address.getEndRow();
        int endCol = address.getEndCol();
        // The header row is checked first for CellValue results, then the range must share no cell
        // with any door on the sheet.
        if (!isNoNestedRange(target, startRow, startCol, endCol)) {
            return false;
        }
        if (hasConflict(target, startRow, startCol, endRow, endCol)) {
            MessageBox.show("w11304");
            return false;
        }
        // The range may not span every row 0..1048575 or every column 0..16383, may not be the
        // form with end row and end column both -1, needs more than one row and more than one
        // column, and both its header row and first column need at least one stored cell. Example:
        // a one-row range fails at the startRow == endRow test before the empty-header test runs.
        if (startRow == 0 && endRow == 1048575) {
            MessageBox.show("w11287");
            return false;
        } else if (startCol == 0 && endCol == 16383) {
            MessageBox.show("w11288");
            return false;
        } else if (endRow == -1 && endCol == -1 || startRow == endRow) {
            MessageBox.show("w11286");
            return false;
        } else if (isRowEmpty(target, startRow, startCol, endCol)) {
            MessageBox.show("w11289");
            return false;
        } else if (startCol == endCol) {
            MessageBox.show("w11285");
            return false;
        } else if (isColumnEmpty(target, startCol, startRow, endRow)) {
            MessageBox.show("w11290");
            return false;
        } else {
            ruleData.setRange(address);
            ruleData.setSheet(target);
            return true;
        }
    }

    /**
     * True only when getCell returns null for every row of the inclusive span in this column.
     */
    private boolean isColumnEmpty(SheetModel sheet, int col, int startRow, int endRow) {
        for (int i = startRow; i <= endRow; i = i + 1) {
            if (sheet.getCell(i, col) != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Row counterpart of isColumnEmpty, over the inclusive column span.
     */
    private boolean isRowEmpty(SheetModel sheet, int row, int startCol, int endCol) {
        for (int i = startCol; i <= endCol; i = i + 1) {
            if (sheet.getCell(row, i) != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports a conflict when any door rectangle on the sheet shares at least one cell with the
     * given rectangle; a null or empty door list means no conflict.
     */
    private boolean hasConflict(SheetModel sheet, int startRow, int startCol, int endRow, int endCol) {
        Vector vector = sheet.getDoors();
        int size;
        if (vector == null || (size = vector.size()) == 0) {
            return false;
        }
        for (int i = 0; i < size; i = i + 1) {
            CellRange range = (CellRange) vector.get(i);
            if (!isNotContained(startRow, startCol, endRow, endCol, range.getStartRow(), range.getStartCol(), range.getEndRow(), range.getEndCol())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the rectangles (r1,c1)-(r2,c2) and (r3,c3)-(r4,c4) share no cell, because one lies
     * wholly above, below, left or right of the other. Example: rows 0..2 against rows 3..5 gives
     * r2 < r3, so the result is true whatever the columns.
     */
    private boolean isNotContained(int r1, int c1, int r2, int c2, int r3, int c3, int r4, int c4) {
        return r1 > r4 || c1 > c4 || r2 < r3 || c2 < c3;
    }

    /**
     * True unless some cell of the header row, after unwrapping formula results, holds a
     * CellValue; at the first such cell a message is shown.
     */
    private boolean isNoNestedRange(SheetModel sheet, int row, int startCol, int endCol) {
        for (int i = startCol; i <= endCol; i = i + 1) {
            if (unwrap(sheet.getCellValue(row, i)) instanceof CellValue) {
                MessageBox.show("w11319");
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the data rows of the stored table (header row excluded) in one column for CellValue
     * results, showing a message and returning false at the first hit. checkAndApply must have
     * stored a range first.
     */
    protected boolean isColumnClear(int col) {
        int startRow = ruleData.getRange().getStartRow();
        int endRow = ruleData.getRange().getEndRow();
        SheetModel sheet = ruleData.getSheet();
        for (int i = startRow + 1; i <= endRow; i = i + 1) {
            if (unwrap(sheet.getCellValue(i, col)) instanceof CellValue) {
                MessageBox.show("w11302");
                return false;
            }
        }
        return true;
    }

    /**
     * Same check with an explicit sheet and inclusive row bounds, so here the start row is tested
     * too.
     */
    protected boolean isRangeClear(int startRow, int endRow, int col, SheetModel sheet) {
        for (int i = startRow; i <= endRow; i = i + 1) {
            if (unwrap(sheet.getCellValue(i, col)) instanceof CellValue) {
                MessageBox.show("w11302");
                return false;
            }
        }
        return true;
    }

    /**
     * Follows a formula to its cached result, repeatedly if that result is itself a formula, so
     * callers test the type of the shown value rather than the formula object.
     */
    private Object unwrap(Object value) {
        if (value instanceof Formula) {
            return unwrap(((Formula) value).getResult());
        }
        return value;
    }

    /**
     * True only for a single range covering exactly one cell; an empty list or several ranges give
     * false.
     */
    private boolean isSingleCell(Vector vector) {
        if (vector.size() > 1) {
            return false;
        }
        if (vector.size() == 1) {
            CellRange range = (CellRange) vector.get(0);
            if (range.getStartRow() == range.getEndRow() && range.getStartCol() == range.getEndCol()) {
                return true;
            }
        }
        return false;
    }

    /**
     * sheet is the data sheet and otherSheet the destination; a reference carries the data sheet's
     * book or sheet only when it differs from the destination's. Items are read last to first, so
     * slot i + 1, values[i] and extra[i] all come from item count - i - 1: its column, its
     * operator as a symbol and its criterion text. Example with three items: slot 1 uses item 2
     * and slot 3 uses item 0.
     */
    private String[] buildRowFormulas(SheetModel sheet, SheetModel otherSheet, int count, int startRow, int endRow, String[] values, String[] extra) {
        int activeRow = sheet.getActiveRow();
        int activeCol = sheet.getActiveCol();
        Vector vector = new Vector();
        Workbook workbook = sheet.getWorkbook();
        Workbook otherBook = otherSheet.getWorkbook();
        // slot 0 references the summed column, the following slots one criteria column each
        String[] result = new String[8];
        int column = ruleData.getColumn();
        // Rows startRow + 1 through endRow leave out the header row of the table.
        vector.add(new CellRange(startRow + 1, column, endRow, column));
        result[0] = ReferenceInput.buildRefList(otherBook == workbook ? (Workbook) null : workbook, otherSheet == sheet ? (SheetModel) null : sheet, vector, activeCol, activeRow, true, EmbedSSUtil.supported);
        Object[] item;
        for (int i = 0; i < count; i = i + 1) {
            item = (Object[]) ruleData.getItems().get(count - i - 1);
            values[i] = operatorSymbol((Integer) item[1]);
            extra[i] = (String) item[2];
            int intValue = ((Integer) item[0]).intValue();
            vector.removeAllElements();
            vector.add(new CellRange(startRow + 1, intValue, endRow, intValue));
            result[i + 1] = ReferenceInput.buildRefList(workbook == otherBook ? (Workbook) null : workbook, sheet == otherSheet ? (SheetModel) null : sheet, vector, activeCol, activeRow, true, EmbedSSUtil.supported);
        }
        return result;
    }

    /**
     * Produces the right-hand side of each condition. In flat mode each criterion text in values
     * becomes a literal through formatLiteral; otherwise each becomes a reference to the first
     * cell of addresses[i + 1] on sheets[i + 1], so index 0 of those arrays is not read here. Book
     * and sheet prefixes are added only when they differ from the destination's.
     */
    private String[] buildCellFormulas(SheetModel sheet, SheetModel otherSheet, String[] values, int count) {
        int activeRow = sheet.getActiveRow();
        int activeCol = sheet.getActiveCol();
        Vector vector = new Vector();
        String[] result = new String[7];
        if (ruleData.isFlat()) {
            for (int i = 0; i < count; i = i + 1) {
                result[i] = formatLiteral(values[i], sheet);
            }
            return result;
        }
        SheetModel[] sheets = ruleData.getSheets();
        CellAddress[] addresses = ruleData.getAddresses();
        for (int i = 0; i < count; i = i + 1) {
            vector.clear();
            int startRow = addresses[i + 1].getStartRow();
            int startCol = addresses[i + 1].getStartCol();
            vector.add(new CellRange(startRow, startCol, startRow, startCol));
            result[i] = ReferenceInput.buildRefList(sheets[i + 1].getWorkbook() == otherSheet.getWorkbook() ? (Workbook) null : sheets[i + 1].getWorkbook(), sheets[i + 1] == otherSheet ? (SheetModel) null : sheets[i + 1], vector, activeCol, activeRow, true, EmbedSSUtil.supported);
        }
        return result;
    }

    /**
     * Returns the given reference only when the first data row (row + 1) of the rule column holds
     * a number after unwrapping; otherwise the text "1" takes its place. With a header at row 4,
     * row 5 is the one tested.
     */
    private String defaultIfNotNumber(SheetModel sheet, String text, int row) {
        if (!(unwrap(sheet.getCellValue(row + 1, ruleData.getColumn())) instanceof Number)) {
            return "1";
        }
        return text;
    }

    /**
     * Writes the rule result into the destination cell at the address's start. Kind 4 builds,
     * evaluates and writes a formula; kinds 5 to 11 write one item's criterion value, picked
     * inside writeResult; any other kind writes nothing yet still returns true. If the destination
     * already holds a value that is not an IndexedRange, the user is asked first, and a return of
     * 2 from the message box cancels.
     */
    protected boolean applyRule(SheetModel sheet, int kind, CellAddress address) {
        if (!canApply(sheet, address)) {
            return false;
        }
        int startRow = address.getStartRow();
        int startCol = address.getStartCol();
        Object cellValue = sheet.getCellValue(startRow, startCol);
        if (cellValue != null && !(cellValue instanceof IndexedRange) && MessageBox.show("w20009") == 2) {
            return false;
        }
        // target is the data sheet from the rule state, while sheet is the destination; the two
        // can be different sheets or books.
        SheetModel target = ruleData.getSheet();
        Object result = null;
        CellAddress range = ruleData.getRange();
        int firstRow = range.getStartRow();
        int endRow = range.getEndRow();
        ArrayList items = ruleData.getItems();
        int size = items.size();
        String[] values = new String[7];
        String[] extra = new String[7];
        int i;
        switch (kind) {
            case 4:
                // formulas holds the rule column reference and each item's column reference,
                // values the operator symbols, extra the criterion texts and conditions the
                // matching right-hand sides, all in the reversed item order of buildRowFormulas.
                String[] formulas = buildRowFormulas(target, sheet, size, firstRow, endRow, values, extra);
                String[] conditions = buildCellFormulas(target, sheet, extra, size);
                // Nesting is built from the inside out: the loop starts at the last index, which
                // holds item 0, so item 0 ends up innermost and item size - 1 outermost. With two
                // items the first pass wraps the base in a condition on item 0 and the second
                // wraps that in a condition on item 1.
                String expr = defaultIfNotNumber(target, formulas[0], firstRow);
                for (i = size - 1; i >= 0; i = i - 1) {
                    expr = buildConditionalExpr(formulas[i + 1], values[i], conditions[i], expr);
                }
                // The text starts with '='. It is parsed against the data sheet, with mode 0 when
                // the destination book is protected and 2 otherwise; the cached result is then
                // computed at the destination cell.
                String wrapped = wrapInFunction(expr);
                boolean protectedSheet = DoorLayoutUtil.isProtectedSheet(sheet.getWorkbook());
                try {
                    FormulaEvaluator evaluator = FormulaEvaluator.instance;
                    // Evaluation failures are printed and nothing is written to the destination
                    // cell.
                    result = FormulaEvaluator.evaluateObject(wrapped, target, protectedSheet ? (short) 0 : (short) 2);
                    if (result instanceof Formula) {
                        ((Formula) result).setResult(FormulaCalculator.evaluateRaw((Formula) result, sheet, startRow, startCol));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return false;
                }
                writeResult(target, sheet, result, firstRow, endRow, startRow, startCol, kind, items, size);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // For these kinds result is still null here; writeResult replaces it with an
                // item's criterion value.
                writeResult(target, sheet, result, firstRow, endRow, startRow, startCol, kind, items, size);
                break;
        }
        return true;
    }

    /**
     * Turns a criterion text into a formula operand. Text the sheet-level parse accepts is wrapped
     * in one of two functions chosen by whether its value exceeds 1; text only the context-level
     * parse accepts becomes Double.toString of its number; text neither accepts is quoted with
     * inner quotes doubled, so ab"c becomes "ab""c".
     */
    private String formatLiteral(String text, SheetModel sheet) {
        double number = FormulaEvaluator.evaluateNumber(text, sheet);
        if (Double.isNaN(number)) {
            number = FormulaEvaluator.evaluateNumber(sheet.getEngine().getContext(), text);
            if (Double.isNaN(number)) {
                return new StringBuilder("\"").append(text.replace("\"", "\"\"")).append("\"").toString();
            }
            return Double.toString(number);
        } else if (number > 1.0d) {
            return formatQuotedOperand(text);
        } else {
            return formatAltOperand(text);
        }
    }

    /**
     * Writes value to (row, col) of otherSheet, the destination, while sheet is the data sheet.
     * For kinds above 4 the value comes from item size - kind + 4: with three items, kind 5 picks
     * item 2, kind 6 item 1 and kind 7 item 0. A criterion that parses as a number is written as a
     * Double, otherwise as its original text.
     */
    private void writeResult(SheetModel sheet, SheetModel otherSheet, Object value, int startRow, int endRow, int row, int col, int kind, ArrayList items, int size) {
        ChangeList changes = new ChangeList();
        // The conversion command for the destination cell goes into the change list before any
        // other change, and the whole list is applied together near the end.
        changes.add(new ConversionCommand(otherSheet, row, col, row, col));
        int styleIndex = 0;
        Workbook workbook = sheet.getWorkbook();
        if (kind > 4) {
            Object[] item = (Object[]) items.get(size - kind + 4);
            int intValue = ((Integer) item[0]).intValue();
            Object raw = item[2];
            if (parseNumberOrKeep(sheet.getEngine().getContext(), raw) instanceof Number) {
                Object parsed = parseNumberOrKeep(sheet.getEngine().getContext(), raw);
                // Takes the style of the first data row whose shown value parses to the same
                // number, falling back to the first data row when none matches.
                int found = findMatchingRow(sheet, intValue, startRow + 1, endRow, parsed);
                if (found == -1) {
                    styleIndex = formatTable(workbook).lookup(sheet.getCellId(startRow + 1, intValue));
                } else {
                    styleIndex = formatTable(workbook).lookup(sheet.getCellId(found, intValue));
                }
                value = parsed;
            } else {
                value = raw;
            }
        } else {
            // For kind 4 the style comes from the first data row of the rule column.
            styleIndex = formatTable(workbook).lookup(sheet.getCellId(startRow + 1, ruleData.getColumn()));
        }
        Workbook otherBook = otherSheet.getWorkbook();
        // A style index of 0 or less leaves the destination's style untouched; otherwise the index
        // is combined with the cell's current format.
        if (styleIndex >= 1) {
            int cellId = otherSheet.getCellId(row, col);
            otherSheet.setCellStyle(row, col, formatTable(otherBook).combine(cellId, styleIndex), -1);
        }
        boolean protectedSheet = DoorLayoutUtil.isProtectedSheet(otherBook);
        // On a protected book, unless limitWarned is already set, the edit is recorded through
        // RevisionTracker; the shared counter is cleared before and after, so the
        // VerticalSliceAction gets only the count from this one edit.
        if (protectedSheet && !RevisionTracker.limitWarned) {
            RevisionTracker.editCount = 0;
            RevisionTracker.applyEditToRange(otherSheet, row, col, 1, 1, value);
            changes.add(new VerticalSliceAction(otherBook, RevisionTracker.editCount));
            RevisionTracker.editCount = 0;
        }
        changes.add(DoorManager.createView(otherBook));
        DoorLayoutUtil.refreshCellRange(otherBook, otherSheet, row, col, row, col);
        Object existing = otherSheet.getCellValue(row, col);
        // A chart value already in the cell has applyStyle called with the sheet's default style
        // before it is overwritten.
        if (existing instanceof ChartValue) {
            ((ChartValue) existing).applyStyle(otherSheet.getDefaultStyle(), 24, otherSheet.getDefaultStyle());
        }
        otherSheet.setCell(row, col, value);
        // Formula mode 2 and result tracking are added only for kind 4 on an unprotected book.
        if (kind == 4 && !protectedSheet && (value instanceof Formula)) {
            ((Formula) value).setMode(2);
            changes.add(DoorCache.createAddResult(otherBook.getDocument().getContext(), otherBook.getName(), otherSheet.getIndex(), row, col, row, col));
            RangeTracker.recordChange((PivotContainer) otherSheet, row, col, value, true);
        }
        // Changes are applied before the single cell is recalculated, and the same list is then
        // passed to embedCellWith with a fixed label and the destination sheet's index.
        changes.apply();
        RecalcEngine.recalcRange(otherBook, otherSheet, row, col, row, col);
        EmbedSSUtil.embedCellWith(otherBook.getDocument().getContext(), changes, "条件求和", otherBook.getName(), new int[]{otherSheet.getIndex()}, true, false);
    }

    /** The book's format table; a book that keeps only a list of formats has none to look up. */
    private static FormatTable formatTable(Workbook book) {
        Object formats = book.getFormats();
        return formats instanceof FormatTable ? (FormatTable) formats : new FormatTable();
    }

    /**
     * Returns the first row in the inclusive span whose formatted value, parsed the same way as
     * the criterion, equals target, or -1. Comparison goes through the shown text: a cell shown as
     * "2.00" matches a criterion of 2, since both parse to the Double 2.0. A null target matches
     * only a row whose parsed value is null; writeResult passes only numbers.
     */
    private int findMatchingRow(SheetModel sheet, int col, int startRow, int endRow, Object target) {
        for (int i = startRow; i <= endRow; i = i + 1) {
            String str = ValueUtil.formatValue(sheet.getWorkbook(), sheet.getCellValue(i, col), sheet.getCellFormat(i, col));
            Object current = parseNumberOrKeep(sheet.getEngine().getContext(), str);
            if (target == null) {
                if (current == null) {
                    return i;
                }
            } else if (target.equals(current)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The value must be a String; one that parses as a number becomes a Double, anything else is
     * returned as given.
     */
    private Object parseNumberOrKeep(AppContext context, Object value) {
        double number = FormulaEvaluator.evaluateNumber(context, (String) value);
        if (!Double.isNaN(number)) {
            return new Double(number);
        }
        return value;
    }

    /**
     * Resolves the sheet and applies the protection rule the same way as checkAndApply. A
     * multi-cell address, other than the form with end row and end column both -1, must exactly
     * match the door found at its start cell; single cells and that -1 form pass. Example: B2:D5
     * passes only if the door at B2 spans exactly B2:D5.
     */
    protected boolean isValidRange(CellAddress address, SheetModel sheet) {
        DocumentModel document = sheet.getEngine().getContext().getFilters().findDocument(
            new StringBuilder(String.valueOf(address.getBookKey())).append(address.getSheetKey()).toString()
        );
        Workbook workbook = document != null ? document.getSheet() : address.getBookKey() == null ? sheet.getWorkbook() : null;
        SheetModel target = workbook != null ? workbook.getSheet(address.getSheetId(sheet.getEngine().getContext())) : null;
        if (target == null || ((target.isProtected() || sheet.isProtected()) && sheet != target)) {
            MessageBox.show("w10111");
            return false;
        }
        int startRow = address.getStartRow();
        int startCol = address.getStartCol();
        int endRow = address.getEndRow();
        int endCol = address.getEndCol();
        if ((startRow != endRow || startCol != endCol) && (endRow != -1 || endCol != -1)) {
            CellRange range = target.getDoorAt(startRow, startCol);
            if (range == null || range.getStartRow() != startRow || range.getStartCol() != startCol || range.getEndRow() != endRow || range.getEndCol() != endCol) {
                MessageBox.show("w11277");
                return false;
            }
        }
        return true;
    }

    /**
     * The destination cell must pass canCommitDoors for its sheet, and the sheet may neither carry
     * one fixed name nor be locked; the name and lock refusals show a message.
     */
    private boolean canApply(SheetModel sheet, CellAddress address) {
        int startRow = address.getStartRow();
        int startCol = address.getStartCol();
        CellRange range = new CellRange(startRow, startCol, startRow, startCol);
        Vector vector = new Vector();
        vector.add(range);
        SheetModel[] arr = new SheetModel[]{sheet};
        if (!DoorLayoutUtil.canCommitDoors(sheet.getWorkbook(), arr, vector)) {
            return false;
        }
        if (sheet.getName().equals("日志")) {
            MessageBox.show("w11393");
            return false;
        } else if (sheet.isLocked()) {
            MessageBox.show("w10111");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Lists the header row's values for the dialog: numbers ascending, then text, then booleans,
     * then blanks as empty strings, with columns moved along with their values. Example: header 5,
     * "b", blank, 2, TRUE, "a" in columns 0..5 gives 2, 5, a, b, the boolean's text, "" and the
     * order 3, 0, 5, 1, 4, 2.
     */
    protected String[] collectSortedValues() {
        CellAddress address = ruleData.getRange();
        SheetModel sheet = ruleData.getSheet();
        Workbook workbook = sheet.getWorkbook();
        int startRow = address.getStartRow();
        int startCol = address.getStartCol();
        int endCol = address.getEndCol();
        int n = (endCol - startCol) + 1;
        String[] result = new String[n];
        ArrayList numbers = new ArrayList();
        ArrayList str = new ArrayList();
        ArrayList booleans = new ArrayList();
        int[] numberCols = new int[n];
        int[] textCols = new int[n];
        int[] boolCols = new int[n];
        int[] blankCols = new int[n];
        int numberCount = 0;
        int textCount = 0;
        int boolCount = 0;
        int blankCount = 0;
        for (int c = startCol; c <= endCol; c++) {
            Object value = unwrap(sheet.getCellValue(startRow, c));
            if (value instanceof Number) {
                numbers.add((Number) value);
                numberCols[numberCount] = c;
                numberCount++;
            } else if (value instanceof Boolean) {
                // Booleans and text are formatted with a new default style rather than their
                // cell's format, and that text is what gets sorted.
                addIndexedValue(
                    ValueUtil.formatValue(workbook, value, new CellStyle(workbook.getDocument())),
                    booleans, c, boolCols, boolCount
                );
                boolCount++;
            } else if (value == null) {
                blankCols[blankCount++] = c;
            } else {
                addIndexedValue(
                    ValueUtil.formatValue(workbook, value, new CellStyle(workbook.getDocument())),
                    str, c, textCols, textCount
                );
                textCount++;
            }
        }
        // Each sort runs only with at least two entries; a single entry is copied as is.
        if (numberCount > 1) {
            sortNumbersWithIndex(numbers, numberCols, 0, numberCount - 1);
        }
        String[] textArr = new String[textCount];
        if (textCount > 1) {
            for (int c = 0; c < textCount; c++) {
                textArr[c] = (String) str.get(c);
            }
            sortStrings(textArr, textCols, 0, textCount - 1);
        } else if (textCount == 1) {
            textArr[0] = (String) str.get(0);
        }
        String[] boolTexts = new String[boolCount];
        if (boolCount > 1) {
            for (int c = 0; c < boolCount; c++) {
                boolTexts[c] = (String) booleans.get(c);
            }
            sortStrings(boolTexts, boolCols, 0, boolCount - 1);
        } else if (boolCount == 1) {
            boolTexts[0] = (String) booleans.get(0);
        }
        // Numbers are formatted after sorting with the format of the column each came from, which
        // is why numberCols is sorted in step with them.
        for (int c = 0; c < numberCount; c++) {
            result[c] = ValueUtil.formatValue(sheet.getWorkbook(), numbers.get(c), sheet.getCellFormat(startRow, numberCols[c]));
        }
        for (int c = 0; c < textCount; c++) {
            result[numberCount + c] = textArr[c];
        }
        for (int c = 0; c < boolCount; c++) {
            result[numberCount + textCount + c] = boolTexts[c];
        }
        for (int filled = numberCount + textCount + boolCount; filled < n; filled++) {
            result[filled] = "";
        }
        // order lists columns in the same sequence as result, so order[k] is the column behind
        // result[k]; it is stored for getSortedValuesAt and getSortIndex.
        int[] order = new int[n];
        System.arraycopy(numberCols, 0, order, 0, numberCount);
        System.arraycopy(textCols, 0, order, numberCount, textCount);
        System.arraycopy(boolCols, 0, order, numberCount + textCount, boolCount);
        System.arraycopy(blankCols, 0, order, numberCount + textCount + boolCount, blankCount);
        ruleData.setOrder(order);
        return result;
    }

    /**
     * Maps a dialog position to its column through the stored order, then lists that column's
     * distinct values from the data rows; collectSortedValues must have run first.
     */
    protected String[] getSortedValuesAt(int index) {
        int col = ruleData.getOrder()[index];
        CellAddress address = ruleData.getRange();
        return collectDistinctValues(ruleData.getSheet(), address.getStartRow() + 1, address.getEndRow(), col);
    }

    /**
     * Lists the distinct values of one column over the inclusive rows: numbers ascending, then
     * boolean texts, then other texts, each group sorted and free of adjacent duplicates. Unlike
     * the header order, booleans here come before text. Blank cells fall into the text group
     * through their formatted value.
     */
    private String[] collectDistinctValues(SheetModel sheet, int startRow, int endRow, int col) {
        Workbook workbook = sheet.getWorkbook();
        ArrayList numbers = new ArrayList();
        ArrayList str = new ArrayList();
        ArrayList bools = new ArrayList();
        int numberCount = 0;
        int textCount = 0;
        int boolCount = 0;
        ArrayList numberRows = new ArrayList();
        for (int r = startRow; r <= endRow; r++) {
            Object value = unwrap(sheet.getCellValue(r, col));
            if (value instanceof Number) {
                numbers.add((Number) value);
                numberRows.add(Integer.valueOf(r));
                numberCount++;
            } else if (value instanceof Boolean) {
                bools.add(ValueUtil.formatValue(workbook, value, new CellStyle(workbook.getDocument())));
                boolCount++;
            } else {
                str.add(ValueUtil.formatValue(workbook, value, new CellStyle(workbook.getDocument())));
                textCount++;
            }
        }
        ArrayList result = new ArrayList();
        String[] items;
        String[] distinctNumBools;
        if (numberCount >= 1) {
            sortNumbers(numbers, numberRows, 0, numberCount - 1);
            items = buildNumericFormulas(sheet, numbers, col, numberCount, numberRows);
            for (String s : items) {
                result.add(s);
            }
        }
        if (boolCount >= 1) {
            String[] boolTexts = toArray(bools, boolCount);
            SortComparator.sortArray(boolTexts);
            distinctNumBools = removeDuplicates(boolTexts, boolCount);
            for (String s : distinctNumBools) {
                result.add(s);
            }
        }
        if (textCount >= 1) {
            String[] textArr = toArray(str, textCount);
            SortComparator.sortArray(textArr);
            distinctNumBools = removeDuplicates(textArr, textCount);
            for (String s : distinctNumBools) {
                result.add(s);
            }
        }
        return toArray(result, result.size());
    }

    /**
     * Copies the first count entries, each of which must be a String.
     */
    private String[] toArray(ArrayList list, int count) {
        String[] arr = new String[count];
        for (int i = 0; i < count; i++) {
            arr[i] = (String) list.get(i);
        }
        return arr;
    }

    /**
     * Drops repeats that sit next to each other, so the input must be sorted for the output to be
     * distinct; count must be at least 1 and values[0] non-null. Example: a, a, b, b, c gives a,
     * b, c.
     */
    private String[] removeDuplicates(String[] values, int count) {
        ArrayList list = new ArrayList();
        String prev = values[0];
        list.add(prev);
        for (int i = 1; i < count; i++) {
            if (!prev.equals(values[i])) {
                prev = values[i];
                list.add(prev);
            }
        }
        int n = list.size();
        String[] result = new String[n];
        for (int i = 0; i < n; i++) {
            result[i] = (String) list.get(i);
        }
        return result;
    }

    /**
     * Collapses the sorted numbers to distinct values, compared as doubles, and formats each with
     * the cell format of the first row that held it, taken from rows sorted in step. Example:
     * numbers 1, 1, 2 from rows 5, 7, 3 give 1 in row 5's format and 2 in row 3's.
     */
    private String[] buildNumericFormulas(SheetModel sheet, ArrayList numbers, int col, int count, ArrayList rows) {
        ArrayList distinct = new ArrayList();
        Workbook workbook = sheet.getWorkbook();
        double prev = ((Number) numbers.get(0)).doubleValue();
        distinct.add(Double.valueOf(prev));
        ArrayList indices = new ArrayList();
        indices.add((Integer) rows.get(0));
        for (int i = 1; i < count; i++) {
            if (prev != ((Number) numbers.get(i)).doubleValue()) {
                prev = ((Number) numbers.get(i)).doubleValue();
                distinct.add(Double.valueOf(prev));
                indices.add((Integer) rows.get(i));
            }
        }
        int n = distinct.size();
        String[] result = new String[n];
        for (int i = 0; i < n; i++) {
            result[i] = ValueUtil.formatValue(workbook, distinct.get(i), sheet.getCellFormat(((Integer) indices.get(i)).intValue(), col));
        }
        return result;
    }

    /**
     * Swaps positions i and j in both lists, so each number keeps its source row.
     */
    private void swap(ArrayList numbers, ArrayList rows, int i, int j) {
        Number num = (Number) numbers.get(i);
        numbers.set(i, (Number) numbers.get(j));
        numbers.set(j, num);
        Integer row = (Integer) rows.get(i);
        rows.set(i, (Integer) rows.get(j));
        rows.set(j, row);
    }

    /**
     * Quicksort of numbers ascending with rows kept in step. The middle element is moved to high
     * and used as pivot; i scans up for a value not below it, j scans down for one not above it,
     * and the pair is swapped until they cross. Only sides with at least two elements recurse.
     */
    private void sortNumbers(ArrayList numbers, ArrayList rows, int low, int high) {
        swap(numbers, rows, (low + high) / 2, high);
        int i = low - 1;
        int j = high;
        double pivot = ((Number) numbers.get(high)).doubleValue();
        while (true) {
            i++;
            if (!(((Number) numbers.get(i)).doubleValue() < pivot)) {
                while (j != 0) {
                    j--;
                    if (!(((Number) numbers.get(j)).doubleValue() > pivot)) {
                        break;
                    }
                }
                swap(numbers, rows, i, j);
                if (i >= j) {
                    // undo the last crossing swap, then move the pivot into place
                    swap(numbers, rows, i, j);
                    swap(numbers, rows, i, high);
                    if (i - low > 1) {
                        sortNumbers(numbers, rows, low, i - 1);
                    }
                    if (high - i > 1) {
                        sortNumbers(numbers, rows, i + 1, high);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Column for a dialog position, from the order collectSortedValues stored.
     */
    protected int getSortIndex(int index) {
        return ruleData.getOrder()[index];
    }

    /**
     * Codes match the indexes of getOperators, so a position picked from that list converts back
     * to the same symbol; any other code gives an empty operator.
     */
    private String operatorSymbol(int op) {
        switch (op) {
            case 0:
                return "=";
            case 1:
                return ">";
            case 2:
                return "<";
            case 3:
                return ">=";
            case 4:
                return "<=";
            case 5:
                return "<>";
            default:
                return "";
        }
    }

    protected String[] getOperators() {
        String[] result = new String[6];
        result[0] = "=";
        result[1] = ">";
        result[2] = "<";
        result[3] = ">=";
        result[4] = "<=";
        result[5] = "<>";
        return result;
    }

    /**
     * Sorts values ascending by SortComparator, treating a result of 1 as greater, and swaps cols
     * in step. The pivot value is carried along: each swap moves it to the swapped slot, the scans
     * from both ends close in on it, and the spans on either side of its final slot are then
     * sorted recursively. An empty or one-element span returns at once.
     */
    private void sortStrings(String[] values, int[] cols, int low, int high) {
        if (low >= high) {
            return;
        }
        int i = low;
        int j = high;
        int pivot = (i + j) / 2;
        while (i < j) {
            while (i < pivot) {
                if (SortComparator.compareValues(values[i], values[pivot], false) != 1) {
                    i++;
                } else {
                    String tmp = values[i];
                    values[i] = values[pivot];
                    values[pivot] = tmp;
                    int col = cols[i];
                    cols[i] = cols[pivot];
                    cols[pivot] = col;
                    pivot = i;
                    break;
                }
            }
            for (; pivot < j; j--) {
                if (SortComparator.compareValues(values[pivot], values[j], false) == 1) {
                    String tmp = values[j];
                    values[j] = values[pivot];
                    values[pivot] = tmp;
                    int col = cols[pivot];
                    cols[pivot] = cols[j];
                    cols[j] = col;
                    pivot = j;
                    break;
                }
            }
        }
        sortStrings(values, cols, low, pivot - 1);
        sortStrings(values, cols, pivot + 1, high);
    }

    /**
     * Same pivot-chasing sort for numbers compared as doubles, keeping the column array in step;
     * each swap stores one of the two numbers back as a Double.
     */
    private void sortNumbersWithIndex(ArrayList numbers, int[] rows, int low, int high) {
        if (low >= high) {
            return;
        }
        int i = low;
        int j = high;
        int pivot = (i + j) / 2;
        while (i < j) {
            while (i < pivot) {
                if (!(((Number) numbers.get(i)).doubleValue() > ((Number) numbers.get(pivot)).doubleValue())) {
                    i++;
                } else {
                    double tmp = ((Number) numbers.get(i)).doubleValue();
                    numbers.set(i, (Number) numbers.get(pivot));
                    numbers.set(pivot, Double.valueOf(tmp));
                    int row = rows[i];
                    rows[i] = rows[pivot];
                    rows[pivot] = row;
                    pivot = i;
                    break;
                }
            }
            for (; pivot < j; j--) {
                if (((Number) numbers.get(pivot)).doubleValue() > ((Number) numbers.get(j)).doubleValue()) {
                    double tmp = ((Number) numbers.get(j)).doubleValue();
                    numbers.set(j, (Number) numbers.get(pivot));
                    numbers.set(pivot, Double.valueOf(tmp));
                    int row = rows[j];
                    rows[j] = rows[pivot];
                    rows[pivot] = row;
                    pivot = j;
                    break;
                }
            }
        }
        sortNumbersWithIndex(numbers, rows, low, pivot - 1);
        sortNumbersWithIndex(numbers, rows, pivot + 1, high);
    }

    /**
     * Builds three preview texts: the last item's criterion formatted with the style of its
     * column's first data row, then the first item's criterion when there are exactly two items or
     * a placeholder when more, then the formula's value at the active cell. With one item slot 1
     * stays null. Evaluation errors are printed and leave the value null, which is still formatted
     * with the rule column's first data row format.
     */
    protected String[] getRuleSummary() {
        ArrayList items = ruleData.getItems();
        int size = items.size();
        String[] result = new String[3];
        SheetModel sheet = ruleData.getSheet();
        CellAddress address = ruleData.getRange();
        int startRow = address.getStartRow();
        int endRow = address.getEndRow();
        int activeRow = sheet.getActiveRow();
        int activeCol = sheet.getActiveCol();
        int row = startRow + 1;
        String[] operands = new String[7];
        Object[] last = (Object[]) items.get(size - 1);
        result[0] = formatCondition(sheet, row, ((Integer) last[0]).intValue(), (String) last[2]);
        if (size == 2) {
            Object[] first = (Object[]) items.get(0);
            result[1] = formatCondition(sheet, row, ((Integer) first[0]).intValue(), (String) first[2]);
        } else if (size > 2) {
            result[1] = "(. . .)";
        }
        int column = ruleData.getColumn();
        // References here come from formatRef for the data rows rather than buildRefList, and the
        // loop runs from item 0 upward, which gives the same nesting as applyRule: item 0
        // innermost.
        String expr = defaultIfNotNumber(sheet, ValueUtil.formatRef(column, row, 1, endRow - startRow), startRow);
        for (int i = 0; i < size; i++) {
            Object[] item = (Object[]) items.get(i);
            int intValue = ((Integer) item[0]).intValue();
            // Criteria are always turned into literals here, whether or not the rule state is
            // flat.
            operands[i] = formatOperand((String) item[2], sheet);
            expr = buildConditionalExpr(ValueUtil.formatRef(intValue, row, 1, endRow - startRow), operatorSymbol(
                ((Integer) item[1]).intValue()), operands[i], expr);
        }
        String wrapped = wrapInFunction(expr);
        Object value = null;
        try {
            FormulaEvaluator evaluator = FormulaEvaluator.instance;
            Object evaluated = FormulaEvaluator.evaluateObject(wrapped, sheet, (short) 2);
            if (evaluated instanceof Formula) {
                value = FormulaCalculator.evaluateRaw((Formula) evaluated, sheet, activeRow, activeCol);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        result[2] = ValueUtil.formatValue(sheet.getWorkbook(), value, sheet.getCellFormat(row, column));
        return result;
    }

    /**
     * Formats a criterion text with the style at (row, col), or a new default style when the cell
     * has none.
     */
    private String formatCondition(SheetModel sheet, int row, int col, String value) {
        CellStyle style = sheet.getCellFormat(row, col);
        if (style == null) {
            style = new CellStyle(sheet);
        }
        Object parsed = parseValue(value, sheet);
        return ValueUtil.formatValue(sheet.getWorkbook(), parsed, style);
    }

    /**
     * Uses evaluateNumberOrName, so any text it resolves to a number becomes a Double; other text
     * comes back unchanged.
     */
    private Object parseValue(String text, SheetModel sheet) {
        double number = FormulaEvaluator.evaluateNumberOrName(text, sheet);
        if (Double.isNaN(number)) {
            return text;
        }
        return new Double(number);
    }

    /**
     * Prefixes '=' and wraps the whole expression in one call of the function whose name ValueUtil
     * returns for 470, giving text ready for evaluateObject.
     */
    private String wrapInFunction(String expr) {
        return new StringBuilder(String.valueOf('='))
            .append(ValueUtil.getFunctionName(470)).append('(').append(expr).append(')')
            .toString();
    }

    /**
     * Builds a three-argument conditional call: the comparison left op right, the fallback, then
     * the literal 0, joined by the locale's list separator. Example with separator ',': left
     * B5:B9, op ">", right 10 and fallback C5:C9 give the call's name followed by
     * (B5:B9>10,C5:C9,0).
     */
    private String buildConditionalExpr(String left, String op, String right, String fallback) {
        char separator = ListSeparator.getSeparator();
        return new StringBuilder(
            String.valueOf(ValueUtil.getFunctionName(792)))
            .append('(')
            .append(left).append(op).append(right)
            .append(separator).append(fallback).append(separator).append("0)")
            .toString();
    }

    /**
     * Like formatLiteral, except a number found only by the context-level parse is formatted with
     * a new default style instead of Double.toString.
     */
    private String formatOperand(String text, SheetModel sheet) {
        double number = FormulaEvaluator.evaluateNumber(text, sheet);
        if (Double.isNaN(number)) {
            number = FormulaEvaluator.evaluateNumber(sheet.getEngine().getContext(), text);
            if (Double.isNaN(number)) {
                return new StringBuilder("\"").append(text.replace("\"", "\"\"")).append("\"").toString();
            }
            return ValueUtil.formatValue(sheet.getWorkbook(), new Double(number), new CellStyle(sheet));
        } else if (number > 1) {
            return formatQuotedOperand(text);
        } else {
            return formatAltOperand(text);
        }
    }

    /**
     * Puts the text, as given, in quotes as the single argument of the function whose name
     * ValueUtil returns for 382.
     */
    private String formatQuotedOperand(String text) {
        return new StringBuilder(String.valueOf(ValueUtil.getFunctionName(382))).append("(\"").append(text).append("\")").toString();
    }

    /**
     * Same shape as formatQuotedOperand, using the function name ValueUtil returns for 394.
     */
    private String formatAltOperand(String text) {
        return new StringBuilder(String.valueOf(ValueUtil.getFunctionName(394))).append("(\"").append(text).append("\")").toString();
    }

    /**
     * Appends the text and records its column at position; the caller advances position, so list
     * index k and indexes[k] stay paired.
     */
    private void addIndexedValue(String text, ArrayList list, int value, int[] indexes, int position) {
        list.add(text);
        indexes[position] = value;
    }
}
