/*
 * Static helpers that find and update formula references across the open workbooks of a project.
 * Lookups scan each sheet's formula cells and expand each formula into SheetCellRef and RangeRef
 * entries through collectRefs. They then test those entries against a target cell or rectangle,
 * and most repeat the scan over the workbooks returned by RangeOps.findMatchingSheets. The update
 * methods walk the referencing workbooks, flip each formula's ref flag once per pass, and
 * re-adjust the formulas whose tokens refer to the listed sheets.
 */
package app.sheet.edit;

import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.ref.RangeRef;
import app.sheet.recalc.RecalcEngine;
import app.sheet.formula.ref.SheetCellRef;
import emo.doors.value.CellValue;
import app.formula.FormulaRefUtil;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.sheet.PivotContainer;
import emo.sheet.RangeOps;
import emo.ss1.iter.CellIterator;
import emo.system.AppContext;

import java.util.Vector;

public final class ReferenceUtil {

    /**
     * Returns each open workbook for which refersTo reports a reference to at least one of the
     * listed sheets. The inner break adds a workbook at most once even when it refers to several
     * of them. Documents without a workbook are skipped, and the result runs in reverse document
     * order.
     */
    public static Vector collectSheetsReferencing(Workbook workbook, int[] sheetIndices) {
        Vector result = new Vector();
        Vector docs = workbook.getContext().getProject().getDocs().getAllDocuments();

        for (int i = docs.size() - 1; i >= 0; i--) {
            DocumentModel doc = (DocumentModel) docs.get(i);
            Workbook other = doc.getWorkbook();

            if (other != null) {
                for (int j = sheetIndices.length - 1; j >= 0; j--) {
                    if (other.refersTo(workbook, workbook.getSheet(sheetIndices[j]))) {
                        result.add(other);
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Single-cell form: areas is null, so every match compares the exact row and column, and
     * linked workbooks are searched too.
     */
    public static Vector findReferences(AppContext context, String sheetName, int sheetIndex,
            int row, int col) {
        return findReferencesInRange(context, sheetName, sheetIndex, row, col, null, false);
    }

    /** Range form: the references to rows row1..row2 and columns col1..col2 (inclusive). */
    public static Vector findReferences(AppContext context, String sheetName, int sheetIndex,
            int row1, int col1, int row2, int col2) {
        // row1 and col1 double as the single cell. Within this workbook the area decides a match,
        // but the linked-workbook pass tests only the exact cell row1, col1, not the whole range.
        return findReferencesInRange(context, sheetName, sheetIndex, row1, col1, new int[][] {{row1, col1, row2, col2}}, false);
    }

    /**
     * Returns a SheetCellRef for each formula cell that refers to the cell (row, col), or, when
     * areas is non-null, to any of its rectangles, each given as {top, left, bottom, right}
     * inclusive. The target is sheet sheetIndex of the document named sheetName. Every sheet of
     * that workbook is scanned, or only the target sheet when currentOnly is set. Unless
     * currentOnly is set, formulas in linked workbooks are then checked against the exact cell
     * only. A formula cell is added at most once, even if several of its references match.
     */
    public static Vector findReferencesInRange(AppContext context, String sheetName, int sheetIndex,
            int row, int col, int[][] areas, boolean currentOnly) {
        Vector result = new Vector();
        DocumentModel doc = context.getDocs().getDocument(sheetName);
        Workbook workbook = doc.getWorkbook();

        // A document without a workbook gives an empty result, not null.
        if (workbook == null) {
            return result;
        }

        Vector refs = new Vector();
        SheetModel currentSheet = workbook.getSheet(sheetIndex);
        Vector sheets = workbook.getSheets();

        for (int i = sheets.size() - 1; i >= 0; i--) {
            SheetModel sheet = (SheetModel) sheets.get(i);

            // The currentOnly filter compares sheet objects by identity with the sheet fetched for
            // sheetIndex.
            if (currentOnly && sheet != currentSheet) {
                continue;
            }

            // Results record getSheetIndex() of the scanned sheet rather than its position in the
            // list.
            int sheetRealIndex = sheet.getSheetIndex();
            int rows = sheet.getRowCount();

            for (int r = 0; r < rows; r++) {
                // Column count is asked per row, so rows may differ in length.
                int cols = sheet.getColCount(r);

                for (int c = 0; c < cols; c++) {
                    Object value = sheet.getCellValue(r, c);

                    if (!(value instanceof Formula)) {
                        continue;
                    }

                    // The refs buffer is shared across cells and cleared before each formula is
                    // expanded.
                    refs.clear();
                    collectRefs(workbook, sheet, r, c, (Formula) value, refs);

                    boolean found = false;

                    for (int j = refs.size() - 1; j >= 0; j--) {
                        Object ref = refs.get(j);

                        if (ref instanceof SheetCellRef) {
                            SheetCellRef cellRef = (SheetCellRef) ref;

                            // A single-cell reference must name the same document and sheet index.
                            // With areas, it then matches when it lies inside any area. For
                            // example, area {2, 1, 5, 3} matches a reference at row 4, column 3,
                            // but not one at row 6.
                            if (cellRef.sheetIndex == sheetIndex && cellRef.bookName.equals(sheetName)) {
                                if (areas != null) {
                                    int targetRow = cellRef.row;
                                    int targetCol = cellRef.col;

                                    for (int k = areas.length - 1; k >= 0; k--) {
                                        int[] area = areas[k];

                                        if (targetRow >= area[0] && targetRow <= area[2]
                                                && targetCol >= area[1] && targetCol <= area[3]) {
                                            found = true;
                                            break;
                                        }
                                    }
                                } else if (cellRef.row == row && cellRef.col == col) {
                                    found = true;
                                    break;
                                }
                            }
                        } else {
                            // Any entry that is not a SheetCellRef is treated as a RangeRef.
                            boolean matched = false;
                            RangeRef rangeRef = (RangeRef) ref;
                            // currentRow is the target sheet's position in the workbook. It is
                            // compared with the mapped ends of a multi-sheet range.
                            int currentRow = workbook.sheetIndexOf(currentSheet);

                            // For a multi-sheet range, both ends go through mapRow and are swapped
                            // if reversed. So mapped ends 5 and 2 become 2..5, and the range
                            // matches when currentRow is 3.
                            if (rangeRef.startSheet != rangeRef.endSheet) {
                                int startSheet = workbook.mapRow(rangeRef.startSheet);
                                int endSheet = workbook.mapRow(rangeRef.endSheet);

                                if (endSheet < startSheet) {
                                    int temp = startSheet;
                                    startSheet = endSheet;
                                    endSheet = temp;
                                }

                                if (rangeRef.bookName.equals(sheetName) && startSheet <= currentRow
                                        && endSheet >= currentRow) {
                                    matched = true;
                                }
                            } else if (rangeRef.bookName.equals(sheetName) && rangeRef.startSheet == sheetIndex) {
                                matched = true;
                            }

                            if (matched) {
                                if (areas != null) {
                                    for (int k = areas.length - 1; k >= 0; k--) {
                                        int[] area = areas[k];
                                        int areaTop = area[0];
                                        int areaLeft = area[1];
                                        int areaBottom = area[2];
                                        int areaRight = area[3];

                                        // Two rectangles intersect when each one's end reaches the
                                        // other's start on both axes. For example, range rows 3..8
                                        // and area rows 6..10 overlap because 8 >= 6 and 3 <= 10.
                                        if (rangeRef.endRow >= areaTop && rangeRef.startRow <= areaBottom
                                                && rangeRef.endCol >= areaLeft && rangeRef.startCol <= areaRight) {
                                            found = true;
                                            break;
                                        }
                                    }
                                } else if (rangeRef.startRow <= row && rangeRef.endRow >= row && rangeRef.startCol <= col
                                        && rangeRef.endCol >= col) {
                                    found = true;
                                    break;
                                }
                            }
                        }

                        // The break inside the area loop leaves only that loop, so this check
                        // stops scanning the rest of the cell's references.
                        if (found) {
                            break;
                        }
                    }

                    if (found) {
                        result.add(new SheetCellRef(sheetName, sheetRealIndex, r, c));
                    }
                }
            }
        }

        // With currentOnly set, linked workbooks are not searched.
        if (currentOnly) {
            return result;
        }

        // Formulas in other workbooks that link to this one
        Workbook[] external = RangeOps.findMatchingSheets(workbook, currentSheet);
        // A null array from findMatchingSheets counts as no linked workbooks, and null entries are
        // skipped.
        int count = external == null ? 0 : external.length;

        for (int i = 0; i < count; i++) {
            Workbook extWorkbook = external[i];

            if (extWorkbook == null) {
                continue;
            }

            // External hits are labelled with the linked workbook's own name and sheet index.
            String extName = extWorkbook.getName();
            Vector extSheets = extWorkbook.getSheets();

            for (int j = extSheets.size() - 1; j >= 0; j--) {
                SheetModel extSheet = (SheetModel) extSheets.get(j);
                int extRealIndex = extSheet.getSheetIndex();
                int rows = extSheet.getRowCount();

                for (int r = 0; r < rows; r++) {
                    int cols = extSheet.getColCount(r);

                    for (int c = 0; c < cols; c++) {
                        Object value = extSheet.getCellValue(r, c);

                        if (!(value instanceof Formula)) {
                            continue;
                        }

                        refs.clear();
                        collectRefs(extWorkbook, extSheet, r, c, (Formula) value, refs);

                        boolean found = false;

                        // The areas argument is not used here: only references containing the
                        // exact cell (row, col) count.
                        for (int k = refs.size() - 1; k >= 0; k--) {
                            Object ref = refs.get(k);

                            if (ref instanceof SheetCellRef) {
                                SheetCellRef cellRef = (SheetCellRef) ref;

                                if (cellRef.sheetIndex == sheetIndex && cellRef.bookName.equals(sheetName)
                                        && cellRef.row == row && cellRef.col == col) {
                                    found = true;
                                    break;
                                }
                            } else {
                                RangeRef rangeRef = (RangeRef) ref;
                                // currentRow and mapRow come from the target workbook, not from
                                // extWorkbook.
                                int currentRow = workbook.sheetIndexOf(currentSheet);

                                if (rangeRef.startSheet != rangeRef.endSheet) {
                                    int startSheet = workbook.mapRow(rangeRef.startSheet);
                                    int endSheet = workbook.mapRow(rangeRef.endSheet);

                                    if (endSheet < startSheet) {
                                        int temp = startSheet;
                                        startSheet = endSheet;
                                        endSheet = temp;
                                    }

                                    if (rangeRef.bookName.equals(sheetName) && startSheet <= currentRow
                                            && endSheet >= currentRow && rangeRef.startRow <= row
                                            && rangeRef.endRow >= row && rangeRef.startCol <= col
                                            && rangeRef.endCol >= col) {
                                        found = true;
                                    }
                                } else if (rangeRef.bookName.equals(sheetName) && rangeRef.startSheet == sheetIndex
                                        && rangeRef.startRow <= row && rangeRef.endRow >= row
                                        && rangeRef.startCol <= col && rangeRef.endCol >= col) {
                                    found = true;
                                }

                                if (found) {
                                    break;
                                }
                            }
                        }

                        if (found) {
                            result.add(new SheetCellRef(extName, extRealIndex, r, c));
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the reference entries of the formula at (row, col). It returns null when the
     * workbook or sheet is null, or when the cell holds no formula.
     */
    public static Vector getCellRefs(Workbook workbook, SheetModel sheet, int row, int col) {
        if (workbook == null || sheet == null) {
            return null;
        }

        Object value = sheet.getCellValue(row, col);

        if (value instanceof Formula) {
            boolean useOffset = false;
            int baseRow = 0;
            int baseCol = 0;
            Formula formula = (Formula) value;
            CellValue[] tokens;

            // A type 1 formula stores a region index in its data and takes its tokens from that
            // region's formula. The offset is the cell's distance from the region origin: origin
            // (10, 2) and cell (12, 3) give offsets 2 and 1. Other types pass useOffset false with
            // zero offsets, whereas collectRefs passes true.
            if (formula.getType() == 1) {
                int index = FormulaRefUtil.readDataLength(formula.getData());
                RangeDirtyRegion region = sheet.getRegions()[index];
                tokens = region.getFormula().getTokens();
                baseRow = row - region.getRowOrigin();
                baseCol = col - region.getColOrigin();
                useOffset = true;
            } else {
                tokens = formula.getTokens();
            }

            Vector refs = new Vector();
            FormulaRefUtil.collectRefEntries(refs, tokens, useOffset, baseRow, baseCol, workbook, sheet);
            return refs;
        }

        return null;
    }

    /**
     * Iterates over the stored cells of one sheet and adds a SheetCellRef for each formula that
     * refers into the rectangle target on sheet targetIndex of document targetName. With
     * currentSheet true, results carry targetName, and a multi-sheet range counts when targetIndex
     * lies between its ends. With currentSheet false, results carry the scanned sheet's own
     * workbook name, and a range must sit on targetIndex alone. buffer is caller-owned scratch
     * space, cleared for each cell.
     */
    private static void collectRefsInCell(SheetModel sheet, String targetName, int targetIndex,
            CellRange target, boolean currentSheet, Vector result, Vector buffer) {
        Workbook workbook = sheet.getBook();
        String referenceName = currentSheet ? targetName : workbook.getName();
        int sheetIndex = sheet.getSheetIndex();
        CellIterator iter = sheet.iterator();

        while (iter.hasNext()) {
            Object value = ((CellData) iter.next()).getValue();

            if (!(value instanceof Formula)) {
                continue;
            }

            int row = iter.getRow();
            int col = iter.getCol();
            buffer.clear();
            collectRefs(workbook, sheet, row, col, (Formula) value, buffer);

            boolean found = false;

            for (int i = buffer.size() - 1; i >= 0; i--) {
                Object ref = buffer.get(i);

                if (ref instanceof SheetCellRef) {
                    SheetCellRef cellRef = (SheetCellRef) ref;

                    // A single-cell reference must fall inside the rectangle and name the target
                    // document and index; this rule is the same in both modes.
                    if (cellRef.sheetIndex == targetIndex && target.contains(cellRef.row, cellRef.col)
                            && cellRef.bookName.equals(targetName)) {
                        found = true;
                        break;
                    }
                } else {
                    RangeRef rangeRef = (RangeRef) ref;

                    if (target.overlapsRect(rangeRef.startRow, rangeRef.startCol, rangeRef.endRow, rangeRef.endCol)
                            && rangeRef.bookName.equals(targetName)) {
                        if (currentSheet) {
                            // The range's workbook is looked up by its book name, which here
                            // equals targetName.
                            DocumentModel refDoc = sheet.getContext().getProject().getDocs().getDocument(rangeRef.bookName);
                            Workbook refWorkbook = refDoc.getWorkbook();
                            if (isRowBetween(refWorkbook, rangeRef.startSheet, rangeRef.endSheet, targetIndex)) {
                                found = true;
                                break;
                            }
                        } else if (rangeRef.startSheet == targetIndex && rangeRef.startSheet == rangeRef.endSheet) {
                            found = true;
                            break;
                        }
                    }
                }
            }

            if (found) {
                result.add(new SheetCellRef(referenceName, sheetIndex, row, col));
            }
        }
    }

    /**
     * Maps all three values through mapRow and tests a <= row <= b inclusively. Reversed ends are
     * not swapped here, so mapped a = 5, b = 2 matches nothing. With a = 2, b = 5 and row = 5 the
     * result is true.
     */
    private static boolean isRowBetween(Workbook workbook, int a, int b, int row) {
        int mappedA = workbook.mapRow(a);
        int mappedB = workbook.mapRow(b);
        int mappedRow = workbook.mapRow(row);

        return mappedA <= mappedRow && mappedRow <= mappedB;
    }

    /**
     * Returns the formula cells that refer into the rectangle on sheet sheetIndex.
     */
    public static Vector findRefsInArea(AppContext context, String sheetName, int sheetIndex,
            int startRow, int startCol, int endRow, int endCol) {
        Vector result = new Vector();
        Vector buffer = new Vector();
        DocumentModel doc = context.getDocs().getDocument(sheetName);
        Workbook workbook = doc.getWorkbook();
        SheetModel sheet = workbook.getSheet(sheetIndex);
        // CellRange is built as (startRow, startCol, endRow, endCol), the order that contains and
        // overlapsRect are given their arguments in.
        CellRange area = new CellRange(startRow, startCol, endRow, endCol);

        // When sheetIndex is at or above 100000, only that one sheet is scanned and linked
        // workbooks are skipped.
        if (sheetIndex >= 100000) {
            collectRefsInCell(sheet, sheetName, sheetIndex, area, true, result, buffer);
            return result;
        }

        Vector sheets = workbook.getSheets();

        // Otherwise every sheet of the workbook is scanned in current mode, then every sheet of
        // each linked workbook in non-current mode.
        for (int i = sheets.size() - 1; i >= 0; i--) {
            SheetModel current = (SheetModel) sheets.get(i);
            collectRefsInCell(current, sheetName, sheetIndex, area, true, result, buffer);
        }

        Workbook[] external = RangeOps.findMatchingSheets(workbook, sheet);

        if (external == null) {
            return result;
        }

        for (int i = 0; i < external.length; i++) {
            Workbook extWorkbook = external[i];

            if (extWorkbook == null) {
                continue;
            }

            Vector extSheets = extWorkbook.getSheets();

            for (int j = extSheets.size() - 1; j >= 0; j--) {
                SheetModel extSheet = (SheetModel) extSheets.get(j);
                collectRefsInCell(extSheet, sheetName, sheetIndex, area, false, result, buffer);
            }
        }

        return result;
    }

    /**
     * Appends the formula's reference entries to result without clearing it first. A type 1
     * formula is expanded from its shared region, offset by the cell's distance from the region
     * origin. Other formulas use their own tokens with the offset flag set and zero offsets.
     */
    public static void collectRefs(Workbook workbook, SheetModel sheet, int row, int col, Formula formula, Vector result) {
        if (formula.getType() == 1) {
            byte[] data = formula.getData();
            int index = FormulaRefUtil.readDataLength(data);
            RangeDirtyRegion region = sheet.getRegions()[index];
            FormulaRefUtil.collectRefEntries(result, region.getFormula().getTokens(), true,
                    row - region.getRowOrigin(), col - region.getColOrigin(), workbook, sheet);
        } else {
            FormulaRefUtil.collectRefEntries(result, formula.getTokens(), true, 0, 0, workbook, sheet);
        }
    }

    /**
     * Unlike getCellRefs, this returns an empty vector rather than null when there is no workbook,
     * no sheet or no formula.
     */
    public static Vector getRefsAt(AppContext context, String sheetName, int sheetIndex, int row, int col) {
        Vector result = new Vector();
        DocumentModel doc = context.getDocs().getDocument(sheetName);
        Workbook workbook = doc.getWorkbook();

        if (workbook != null) {
            SheetModel sheet = workbook.getSheet(sheetIndex);

            if (sheet != null) {
                Object value = sheet.getCellValue(row, col);

                if (value instanceof Formula) {
                    collectRefs(workbook, sheet, row, col, (Formula) value, result);
                }
            }
        }

        return result;
    }

    /**
     * True only when the sheet belongs to workbook and its pivotId equals one of the indices. The
     * sheet must be a PivotContainer. The do-while scans from the last index down and returns
     * false once i drops below zero, so an empty array never matches.
     */
    public static boolean matchesSheetIndex(Workbook workbook, int[] indices, SheetModel sheet) {
        if (sheet.getBook() != workbook) {
            return false;
        }

        int index = ((PivotContainer) sheet).pivotId;
        int i = indices.length - 1;

        do {
            if (i < 0) {
                return false;
            }
        } while (index != indices[i--]);

        return true;
    }

    /**
     * Always sets the flag, but re-adjusts the cell only when changed is true, which callers pass
     * as their match result.
     */
    private static void applyRefFlag(PivotContainer sheet, int row, int col, Formula formula,
            boolean flag, boolean changed) {
        formula.setRefFlagged(flag);

        if (changed) {
            RecalcEngine.adjustFormulaCell(sheet, row, col, formula);
        }
    }

    /**
     * For each sheet of workbook, flips the sheet's ref flag and brings every formula not yet
     * flipped in this pass to the new state. Formulas whose tokens refer to target's newIndices,
     * according to refersToAny, are also re-adjusted. When changed is false, sheets of target
     * whose pivotId is in oldIndices are left alone. A sheet is marked changed if any formula on
     * it matched.
     */
    private static void updateRefs(Workbook workbook, Workbook target, int[] oldIndices,
            int[] newIndices, boolean changed) {
        Vector sheets = workbook.getSheets();

        for (int i = sheets.size() - 1; i >= 0; i--) {
            SheetModel sheet = (SheetModel) sheets.get(i);

            // With changed true, the short-circuit means oldIndices is never read, which is why
            // updateRefsFromPairs can pass null.
            if (changed || !matchesSheetIndex(target, oldIndices, sheet)) {
                boolean updated = false;
                // refState is the sheet's flag before the pass. A formula whose flag already
                // differs from it was flipped earlier in this pass, for example as part of a
                // region.
                boolean refState = sheet.isRefFlagged();
                int rows = sheet.getRowCount();

                for (int r = 0; r < rows; r++) {
                    int cols = sheet.getColCount(r);

                    for (int c = 0; c < cols; c++) {
                        Object value = sheet.getCellValue(r, c);

                        if (!(value instanceof Formula)) {
                            continue;
                        }

                        Formula formula = (Formula) value;
                        int type = formula.getType();

                        // Skip formulas already toggled in this pass
                        if (type == 3 || formula.isRefFlagged() ^ refState) {
                            continue;
                        }

                        int regionIndex = 0;
                        RangeDirtyRegion region = null;
                        CellValue[] tokens;

                        // A type 1 formula finds its shared region through the index stored in its
                        // data.
                        if (type == 1) {
                            regionIndex = FormulaRefUtil.readDataLength(formula.getData());
                            region = sheet.getRegions()[regionIndex];
                            tokens = region.getFormula().getTokens();
                        } else {
                            tokens = formula.getTokens();
                        }

                        boolean matched = FormulaRefUtil.refersToAny(workbook, sheet, tokens, target, newIndices, changed);

                        // left and right hold the region's first and last rows, and top and bottom
                        // its columns, so x walks rows and y walks columns. Every type 1 cell with
                        // the same region index is flipped at once, so the XOR test skips the
                        // region's other cells when the scan reaches them.
                        if (type == 1) {
                            int left = region.getFirstRow();
                            int right = region.getLastRow();
                            int top = region.getFirstColumn();
                            int bottom = region.getLastColumn();

                            // Every cell of the region that shares this formula
                            for (int x = left; x <= right; x++) {
                                for (int y = top; y <= bottom; y++) {
                                    Object fillValue = sheet.getCell(x, y);

                                    if (fillValue instanceof Formula) {
                                        Formula fillFormula = (Formula) fillValue;

                                        if (fillFormula.getType() == 1) {
                                            int fillIndex = FormulaRefUtil.readDataLength(fillFormula.getData());

                                            if (fillIndex == regionIndex) {
                                                applyRefFlag((PivotContainer) sheet, x, y, fillFormula, !refState, matched);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (type == 2) {
                            // A type 2 formula flips every Formula inside the block from
                            // findDoorRange, whatever its type. When no block is found, no cell is
                            // flipped for it.
                            CellInfo info = DoorCache.findDoorRange(sheet, r, c);

                            if (info != null) {
                                int left = info.getLeft();
                                int right = info.getRight();
                                int top = info.getTop();
                                int bottom = info.getBottom();
                                for (int x = left; x <= right; x++) {
                                    for (int y = top; y <= bottom; y++) {
                                        Object doorValue = sheet.getCell(x, y);

                                        if (doorValue instanceof Formula) {
                                            applyRefFlag((PivotContainer) sheet, x, y, (Formula) doorValue, !refState, matched);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Any other type flips only this cell.
                            applyRefFlag((PivotContainer) sheet, r, c, formula, !refState, matched);
                        }

                        if (matched) {
                            updated = true;
                        }
                    }
                }

                // Flipping the sheet flag makes the formulas flipped in this pass agree with it
                // again, so the next pass treats them as not yet toggled.
                sheet.setRefFlagged(!refState);

                if (updated) {
                    sheet.setChanged(true);
                }
            }
        }
    }

    /**
     * pairs alternates a Workbook with its int[] of new indices. For example, {wbA, {1, 3}, wbB,
     * {0}} runs two passes with workbook as the target and changed true. A null array does
     * nothing.
     */
    public static void updateRefsFromPairs(Workbook workbook, Object[] pairs) {
        if (pairs == null) {
            return;
        }

        int count = pairs.length;

        for (int i = 0; i < count; i += 2) {
            updateRefs((Workbook) pairs[i], workbook, null, (int[]) pairs[i + 1], true);
        }
    }

    /**
     * Maps each index through mapRow into a new array, then runs updateRefs with changed false on
     * each workbook that refers to the original indices. In that workbook, sheets whose pivotId is
     * in indices are skipped.
     */
    public static void updateRefsAfterMove(Workbook workbook, int[] indices) {
        int count = indices.length;
        int[] mapped = new int[count];

        for (int i = count - 1; i >= 0; i--) {
            mapped[i] = workbook.mapRow(indices[i]);
        }

        Vector references = collectSheetsReferencing(workbook, indices);

        for (int i = references.size() - 1; i >= 0; i--) {
            Workbook ref = (Workbook) references.get(i);
            updateRefs(ref, workbook, indices, mapped, false);
        }
    }

    /** Marks for recalculation the sheets whose formulas refer to the sheets being removed. */
    public static void removeSheets(Workbook workbook, int[] sheetIds) {
        Vector referencing = collectSheetsReferencing(workbook, sheetIds);
        // Every sheet of each referencing workbook is marked with 2L, not only the sheets whose
        // formulas matched.
        for (int i = 0; referencing != null && i < referencing.size(); i++) {
            Object o = referencing.get(i);
            if (o instanceof Workbook) {
                Vector sheets = ((Workbook) o).getSheets();
                for (int j = sheets.size() - 1; j >= 0; j--) {
                    ((SheetModel) sheets.get(j)).markDirty(2L);
                }
            }
        }
    }
}
