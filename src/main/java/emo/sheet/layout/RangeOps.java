/*
 * Keeps a sheet model's merged cell ranges consistent: it checks whether a selection can be merged
 * or edited, merges and unmerges blocks, carries a block's outer borders onto the merged result,
 * and shifts or trims merges when rows or columns are inserted or deleted. Most mutators read the
 * vector from getMergedRanges, edit it or a clone, and hand it back through setMergedRanges. Bit
 * 0x4 of options decides whether each step's undo Change is gathered into a ChangeList; when it is
 * clear, those methods return null instead of a list. Merging runs from mergeRange or applyRange
 * through removeOverlappingMerges and mergeWithBorders into mergeCells, addMerge and mergeContent,
 * which moves the first non-empty cell to the top-left corner and stamps the merged style over the
 * block. The two collect methods are the only instance members, and they append to the shared
 * results vector.
 */
package emo.sheet.layout;

import emo.doors.CellData;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.model.object.ObjectValue;
import app.cell.comment.CellCommentMediator;
import app.sheet.edit.DoorManager;
import app.sheet.edit.SheetOps;
import app.sheet.edit.SheetShift;
import app.sheet.edit.ValidationRanges;
import app.clip.paste.CellBlock;
import app.clip.paste.CellPasteHelper;
import app.sheet.edit.paste.PasteRecord;
import app.sheet.pivot.layout.SheetHitUtil;
import app.sheet.recalc.RecalcEngine;
import app.formula.FormulaRefUtil;
import app.shape.ShapeList;
import app.style.CellStyle;
import app.cell.ChartValue;
import app.ss.util.IntKeys;
import app.ss.util.ValueUtil;

import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidObject;
import emo.sheet.StyleRegistry;
import emo.ss1.command.ConversionCommand;
import emo.ss1.command.DoorRangeCommand;
import emo.ss1.command.SheetRefreshCommand;
import emo.ss1.iter.CellIterator;
import emo.system.MessageBox;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 单元格合并/拆分
 */
public class RangeOps {

    /**
     * Output of the two collect methods, read as a flat sequence: each merged range is followed by
     * IntKeys.REMOVE alone, by the alignment of its top-left cell alone, or by REMOVE, a
     * replacement range and that alignment. Nothing in this class empties it, so successive calls
     * on one instance append to the same vector.
     */
    private Vector results = new Vector();

    /**
     * 判断所选区域在所有表格模型中是否都能合并
     */
    public static boolean allowsAll(final SheetModel[] models, final Vector ranges) {
        // Passes showMSG as true, so a failing check may show its message box and findFirstCell
        // may prompt the user.
        return checkAllRanges(models, ranges, true);
    }

    /**
     * Checks every range against every model, walking both arrays from their last entry, and stops
     * at the first pair canEditRange rejects. Null models or ranges count as allowed.
     */
    public static boolean checkAllRanges(final SheetModel[] models, final Vector ranges, final boolean showMSG) {
        if (models == null || ranges == null) {
            return true;
        }
        // Runs once before the loops, whatever their outcome.
        DoorManager.clearPending();
        for (int dwModelIndex = models.length - 1; dwModelIndex >= 0; dwModelIndex--) {
            for (int dwRangeIndex = ranges.size() - 1; dwRangeIndex >= 0; dwRangeIndex--) {
                final CellRange range = (CellRange) ranges.get(dwRangeIndex);
                if (!canEditRange(models[dwModelIndex], range.startRow(), range.startColumn(), range.endRow(), range.endColumn(), showMSG)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Decides whether each row of the selection can be merged on its own. The selection first
     * grows over intersecting merges; a null from expandRange means it already equals a merged
     * range and needs no check, and a single-column selection always passes. Cancelling the
     * content prompt for any row makes the whole call return false.
     */
    public static boolean canMerge(final SheetModel model, int startRow, int startCol, int endRow, int endCol) {
        final CellRange range = expandRange(model, startRow, startCol, endRow, endCol);
        if (range == null) {
            return true;
        }
        startRow = range.getStartRow();
        startCol = range.getStartColumn();
        endRow = range.getEndRow();
        endCol = range.getEndColumn();
        if (startCol == endCol) {
            return true;
        }
        if (SheetHitUtil.overlapsObjects(model, startRow, startCol, endRow, endCol)) {
            MessageBox.show("w10941");
            return false;
        }
        // 用户确认过一次后不再提示
        boolean confirmed = false;
        // Rows past the model's last row hold no cells, so the scan stops there; with 10 rows and
        // endRow 50 it ends at row 9.
        final int lastRow = Math.min(model.getRowCount() - 1, endRow);
        final String name = model.getWorkbook().getName();
        for (int row = startRow; row <= lastRow; ++row) {
            // A row with zero cells has nothing to resize or lose, so it is skipped.
            if (model.getRowCellCount(row) - 1 < 0) {
                continue;
            }
            if (!DoorManager.canResizeDoor(name, model, row, startCol, row, endCol)) {
                return false;
            }
            if (confirmed) {
                continue;
            }
            // findFirstCell returns null only when the user cancels the prompt; a two-element
            // result means no prompt was shown, and a three-element result means the user
            // confirmed.
            final int[] firstCell = findFirstCell(model, row, startCol, row, endCol, true, model.useAltMessages() ? "w21345" : "w20007");
            if (firstCell == null) {
                return false;
            }
            // No prompt happened for this row, so confirmed stays false and later rows may still
            // prompt.
            if (firstCell.length <= 2) {
                continue;
            }
            if (model.getCell(firstCell[0], firstCell[1]) == null) {
                continue;
            }
            // Set only after a confirmation whose first content position holds an actual cell;
            // from then on later rows skip the findFirstCell step entirely.
            confirmed = true;
        }
        return true;
    }

    /**
     * Same as canEditRange with messages and prompts enabled.
     */
    public static boolean isRangeFree(final SheetModel model, final int startRow, final int startCol, final int endRow, final int endCol) {
        return canEditRange(model, startRow, startCol, endRow, endCol, true);
    }

    /**
     * Checks the grown selection, in this order, against overlapping objects,
     * DoorManager.canResizeDoor, the ShapeList stored under the workbook attribute "LIST", and
     * finally the multiple-content prompt. An exact match with an existing merge passes at once.
     * The w10941 message here is shown whatever showMSG says; showMSG only governs the
     * findFirstCell prompt.
     */
    public static boolean canEditRange(final SheetModel model, int startRow, int startCol, int endRow, int endCol, final boolean showMSG) {
        final CellRange range = expandRange(model, startRow, startCol, endRow, endCol);
        if (range == null) {
            return true;
        }
        startRow = range.getStartRow();
        startCol = range.getStartColumn();
        endRow = range.getEndRow();
        endCol = range.getEndColumn();
        if (SheetHitUtil.overlapsObjects(model, startRow, startCol, endRow, endCol)) {
            MessageBox.show("w10941");
            return false;
        }
        if (!DoorManager.canResizeDoor(model.getWorkbook().getName(), model, startRow, startCol, endRow, endCol)) {
            return false;
        }
        final ShapeList shapeList = (ShapeList) model.getWorkbook().getAttribute("LIST");
        if (shapeList != null && shapeList.findFirst(model, startRow, startCol, endRow, endCol) != null) {
            return false;
        }
        // With showMSG false findFirstCell never returns null, so only a cancelled prompt makes
        // this last check fail.
        if (findFirstCell(model, startRow, startCol, endRow, endCol, showMSG, model.useAltMessages() ? "w21344" : "w20336") != null) {
            return true;
        }
        return false;
    }

    /**
     * 整行或整列选择时按行或列扩展，否则把与被选区域相交的合并区域并入被选区域。
     * 已存在完全相同的合并区域时返回 null。
     */
    private static CellRange expandRange(final SheetModel model, int startRow, int startCol, int endRow, int endCol) {
        // spanStart and spanEnd track the widened column span in mode 1 and the widened row span
        // in mode 0; mode 2 leaves them unused.
        int spanStart = 0;
        int spanEnd = 0;
        // 0: 整行, 1: 整列, 2: 普通区域
        byte mode = 2;
        // A selection 1048576 rows tall is taken as whole columns (mode 1) and one 16384 columns
        // wide as whole rows (mode 0); the row test wins when both hold.
        if (endRow - startRow + 1 == 1048576) {
            spanStart = startCol;
            spanEnd = endCol;
            mode = 1;
        }
        else if (endCol - startCol + 1 == 16384) {
            mode = 0;
            spanStart = startRow;
            spanEnd = endRow;
        }
        final Vector merged = model.getMergedRanges();
        if (merged != null) {
            boolean changed = true;
            // In modes 0 and 1 the scan repeats until no merged range widens the span, so chains
            // of overlapping merges are all absorbed: full-width rows 5..6 with merges on rows
            // 4..5 and 6..8 end as rows 4..8.
            while (changed) {
                changed = false;
                final Enumeration elements = merged.elements();
                while (elements.hasMoreElements()) {
                    final CellRange range = (CellRange) elements.nextElement();
                    final int f = range.getStartRow();
                    final int s = range.getStartColumn();
                    final int t = range.getEndRow();
                    final int u = range.getEndColumn();
                    // The exact-match test uses the current bounds, which in mode 2 may already
                    // have grown earlier in this pass.
                    if (f == startRow && s == startCol && t == endRow && u == endCol) {
                        return null;
                    }
                    if (mode == 0) {
                        // For full-width rows only row extents matter; a merge anywhere along
                        // those rows that meets spanStart..spanEnd widens it.
                        if (spanStart <= t && spanEnd >= f) {
                            if (spanStart > f) {
                                spanStart = f;
                                changed = true;
                            }
                            if (spanEnd < t) {
                                spanEnd = t;
                                changed = true;
                            }
                        }
                    }
                    else if (mode == 1) {
                        if (spanStart <= u && spanEnd >= s) {
                            if (spanStart > s) {
                                spanStart = s;
                                changed = true;
                            }
                            if (spanEnd < u) {
                                spanEnd = u;
                                changed = true;
                            }
                        }
                    }
                    else if (range.intersects(startRow, startCol, endRow, endCol)) {
                        startRow = Math.min(startRow, f);
                        startCol = Math.min(startCol, s);
                        endRow = Math.max(endRow, t);
                        endCol = Math.max(endCol, u);
                    }
                }
            }
        }
        // The widened span replaces only the axis it tracks; the other axis keeps the caller's
        // full extent.
        if (mode == 0) {
            startRow = spanStart;
            endRow = spanEnd;
        }
        else if (mode == 1) {
            startCol = spanStart;
            endCol = spanEnd;
        }
        return new CellRange(startRow, startCol, endRow, endCol);
    }

    /**
     * Removes the sheet's data ranges that meet rows r1..r2 and columns c1..c2 (a paste writes
     * over them) and returns the change that puts them back on undo; null when none meets it.
     */
    public static emo.doors.undo.Change clearIntersecting(SheetModel sheet, int r1, int c1, int r2, int c2) {
        final SheetModel target = sheet;
        final Vector before = sheet.getDataRanges();
        if (before == null || before.isEmpty()) {
            return null;
        }
        final Vector after = new Vector();
        for (Object o : before) {
            // Elements that are not CellRange are always kept; only ranges meeting the rectangle
            // are dropped.
            if (!(o instanceof emo.doors.CellRange) || !((emo.doors.CellRange) o).intersects(r1, c1, r2, c2)) {
                after.add(o);
            }
        }
        // Equal sizes mean nothing was dropped, so no list is set and no undo record is made.
        if (after.size() == before.size()) {
            return null;
        }
        // The copy is taken before setDataRanges so that undo has the list as it was.
        final Vector saved = new Vector(before);
        sheet.setDataRanges(after);
        return new emo.doors.undo.Change() {
            @Override
            public boolean undo() {
                // If the base Change refuses the undo, the data ranges are left as they are.
                if (!super.undo()) {
                    return false;
                }
                // Undo and redo each pass a fresh copy of their stored list to the sheet.
                target.setDataRanges(new Vector(saved));
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                target.setDataRanges(new Vector(after));
                return true;
            }
        };
    }

    /** Clears the cells r1, c1 to r2, c2 of sheet (all of each cell when all is set, else the values); the undo record. */
    public static emo.doors.undo.Change clearRange(SheetModel sheet, int r1, int c1, int r2, int c2, boolean all) {
        return sheet.clearRange(r1, c1, r2, c2, all ? 1 : 0);
    }

    /**
     * Returns false when a merged range reaching down to row is cut by startCol..endCol, meaning
     * the span overlaps its columns without covering them. With columns 2..4, a merge over columns
     * 3..6 or 1..3 fails, while one over 2..4 or 5..8 passes. A null list passes.
     */
    public static boolean isColumnClear(final SheetModel model, final int row, final int startCol, final int endCol) {
        final Vector merged = model.getMergedRanges();
        if (merged == null) {
            return true;
        }
        int size = merged.size();
        CellRange range;
        do {
            // The post-decrement walks the list from its last entry down; running out of entries
            // means no range blocks.
            if (size-- <= 0) {
                return true;
            }
            range = (CellRange) merged.get(size);
        } while (row > range.endRow() || endCol < range.startColumn() || startCol > range.endColumn() || (startCol <= range.startColumn() && endCol >= range.endColumn()));
        return false;
    }

    /**
     * Same test with the axes swapped: false when a merged range reaching col or further right is
     * cut by startRow..endRow, so rows 2..4 against a merge on rows 3..6 fail.
     */
    public static boolean isRowClear(final SheetModel model, final int startRow, final int col, final int endRow) {
        final Vector merged = model.getMergedRanges();
        if (merged == null) {
            return true;
        }
        int size = merged.size();
        CellRange range;
        do {
            if (size-- <= 0) {
                return true;
            }
            range = (CellRange) merged.get(size);
        } while (col > range.endColumn() || endRow < range.startRow() || startRow > range.endRow() || (startRow <= range.startRow() && endRow >= range.endRow()));
        return false;
    }

    /**
     * Uses overlapsSpan, so a merged range blocks when it ends at or right of col and
     * startRow..endRow cuts into its rows without covering them; null entries are skipped. Rows
     * 4..9 against a merge on rows 3..6 ending at col or later block.
     */
    public static boolean isClearOfDoorsX(final SheetModel model, final int startRow, final int col, final int endRow) {
        final Vector merged = model.getMergedRanges();
        if (merged == null) {
            return true;
        }
        final int size = merged.size();
        if (size == 0) {
            return true;
        }
        for (int i = 0; i < size; ++i) {
            final CellRange range = (CellRange) merged.get(i);
            if (range != null) {
                final int f = range.getStartRow();
                final int t = range.getEndRow();
                if (col <= range.getEndColumn() && overlapsSpan(startRow, endRow, f, t)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Column counterpart: a merged range blocks when it ends at or below row and startCol..endCol
     * cuts into its columns, tested with overlapsSpan.
     */
    public static boolean isClearOfDoorsY(final SheetModel model, final int row, final int startCol, final int endCol) {
        final Vector merged = model.getMergedRanges();
        if (merged == null) {
            return true;
        }
        final int size = merged.size();
        if (size == 0) {
            return true;
        }
        for (int i = 0; i < size; ++i) {
            final CellRange range = (CellRange) merged.get(i);
            if (range != null) {
                final int s = range.getStartColumn();
                final int t = range.getEndRow();
                final int u = range.getEndColumn();
                if (row <= t && overlapsSpan(startCol, endCol, s, u)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only when span start..end overlaps spanStart..spanEnd without covering it whole. Disjoint spans and
     * fully covering spans give false. With spanStart..spanEnd = 3..6, the spans 1..4 and 4..9 give true,
     * while 1..6, 2..8 and 7..9 give false. A one-row or one-column span (spanStart == spanEnd) can never be
     * cut, so it always gives false. The method expects start <= end.
     */
    private static boolean overlapsSpan(final int start, final int end, final int spanStart, final int spanEnd) {
        // A span starting before spanStart cuts only when it ends inside spanStart..spanEnd-1.
        if (start < spanStart) {
            if (end >= spanStart && end < spanEnd) {
                return true;
            }
            return false;
        }
        else if (start == spanStart) {
            if (end < spanEnd) {
                return true;
            }
            return false;
        }
        else {
            // Starting after spanStart, it cuts whenever it starts no later than spanEnd, whatever
            // its end.
            if (start <= spanEnd) {
                return true;
            }
            return false;
        }
    }

    /**
     * 在每个表格模型中合并区域
     */
    public static Change mergeAllRanges(final SheetModel[] models, final int startRow, final int startCol, final int endRow, final int endCol, final int options) {
        // Each model is merged with options fixed at 4, so mergeRange builds its own undo list
        // even when the caller's options clear bit 0x4; those lists are then not kept.
        if (models == null) {
            return null;
        }
        final ChangeList list = ((options & 0x4) != 0x0) ? new ChangeList() : null;
        // Models are processed from last to first; each merge is followed by a move command sized
        // by counts, so rows 2..5 by columns 1..3 give 4 rows and 3 columns.
        for (int i = models.length; i-- > 0; ) {
            final Change merged = mergeRange(models[i], startRow, startCol, endRow, endCol, 4);
            if (list != null) {
                list.add(merged);
            }
            final Change shifted = SheetShift.buildMoveCommand(models[i].getWorkbook(), models[i], startRow, startCol, endRow - startRow + 1, endCol - startCol + 1);
            if (list != null) {
                list.add(shifted);
            }
        }
        // The view is rebuilt once, from the first model's workbook, after every model is merged.
        final Change rebuilt = DoorManager.createViewFor(models[0].getWorkbook(), 0);
        if (list != null) {
            list.add(rebuilt);
            list.end();
        }
        return list;
    }

    /**
     * 合并区域,合并所有区域,只剩合并之后的区域
     */
    public static Change mergeRange(final SheetModel model, int startRow, final int startCol, int endRow, final int endCol, final int options) {
        // A single-column request does not merge; it unmerges whatever merged ranges meet the
        // block, passing the caller's options through.
        if (startCol == endCol) {
            return unmergeRangeWithOptions(model, startRow, startCol, endRow, endCol, false, options);
        }
        final Vector merged = model.getMergedRanges();
        Vector<CellRange> vector;
        if (merged == null) {
            // The capacity is a third above the row count, so 3 rows start at 4 slots, since one
            // range per row is added below.
            vector = new Vector<CellRange>((endRow - startRow + 1) * 4 / 3);
        }
        else {
            // Work is done on a clone, so the model's own list is untouched until
            // removeOverlappingMerges and setMergedRanges run.
            vector = (Vector<CellRange>) merged.clone();
        }
        int size = vector.size();
        // Intersecting merges widen only the row span, never the columns, and each one is dropped
        // from the clone.
        while (--size >= 0) {
            final CellRange range = vector.elementAt(size);
            if (range == null || !range.intersects(startRow, startCol, endRow, endCol)) {
                continue;
            }
            if (range.startRow() < startRow) {
                startRow = range.startRow();
            }
            if (range.endRow() > endRow) {
                endRow = range.endRow();
            }
            vector.remove(size);
            // 区域扩大后从末尾重新检查
            size = vector.size();
        }
        // The undo list opens with the conversion and refresh commands, ahead of any removal or
        // per-row merge.
        final ChangeList list = ((options & 0x4) != 0x0) ? new ChangeList() : null;
        if (list != null) {
            list.add(new ConversionCommand(model, startRow, startCol, endRow, endCol));
            list.add(new SheetRefreshCommand(model));
        }
        // Clears every merge overlapping the widened block from the model's own list and records
        // those removals.
        final Change removed = removeOverlappingMerges(model, startRow, startCol, endRow, endCol, options);
        if (list != null) {
            list.add(removed);
        }
        final CellStyle cellStyle = new CellStyle(model);
        cellStyle.merged = true;
        cellStyle.hasMerge = true;
        boolean styledAll = false;
        final Workbook workbook = model.getWorkbook();
        // Notifications are off while rows are restyled one by one; the finally block restores the
        // earlier setting and fires one change event even if a step throws.
        final boolean bNotify = workbook.isNotifying();
        workbook.setNotifying(false);
        try {
            // When the block spans every row, from 0 to 1048575, the merged style is written once
            // for the whole block, and empty rows then skip their own styling.
            if (startRow == 0 && endRow == 1048575) {
                styledAll = true;
                CellStyler.applyStyleToRange(workbook, model, startRow, startCol, endRow, endCol, cellStyle, 1024);
            }
            // 逐行合并
            for (int row = endRow; row >= startRow; --row) {
                vector.add(new CellRange(row, startCol, row, endCol));
                if (model.getRowCellCount(row) - 1 < 0) {
                    if (!styledAll) {
                        CellStyler.applyStyleToRange(workbook, model, row, startCol, row, endCol, cellStyle, 1024);
                    }
                }
                else {
                    final Change rowChange = mergeWithBorders(model, row, startCol, row, endCol, false, false, true, options);
                    if (list != null) {
                        list.add(rowChange);
                    }
                }
            }
            // The clone, now without the removed merges and with one range per row, replaces the
            // model's list.
            model.setMergedRanges(vector);
            if (workbook.isAutoRecalc()) {
                RecalcEngine.recalcRange(workbook, model, startRow, startCol, endRow, endCol);
            }
            if (list != null) {
                list.end();
            }
            return list;
        }
        finally {
            workbook.setNotifying(bNotify);
            model.fireChange(4194304L);
        }
    }

    /**
     * Merges the block as one range, optionally centred; with keepContent the content-moving step
     * in mergeContent is skipped. A single cell is never merged and is only centred when asked.
     * With expand, the block first grows over intersecting merges, which are then removed.
     * Afterwards the solid object at the top-left is relocated through CellCommentMediator,
     * validation ranges are trimmed, and the block is recalculated unless bit 0x10 of options is
     * set.
     */
    public static Change applyRange(final SheetModel model, int startRow, int startCol, int endRow, int endCol, final boolean center, final boolean keepContent, final boolean expand, final int options) {
        final ChangeList list = ((options & 0x4) != 0x0) ? new ChangeList() : null;
        if (startRow == endRow && startCol == endCol) {
            if (center) {
                final CellStyle cellStyle = new CellStyle(model);
                cellStyle.hasHAlign = true;
                // hAlign 2 is the value every centring path in this class writes.
                cellStyle.hAlign = 2;
                final Change styled = CellStyler.applyStyleToRange(model.getWorkbook(), model, startRow, startCol, endRow, endCol, cellStyle, options | 0x400);
                if (list != null) {
                    list.add(styled);
                    list.end();
                }
                return list;
            }
            return null;
        }
        // The move command is built from the caller's original block, before any expansion.
        final Change shifted = SheetShift.buildMoveCommandAlt(model.getWorkbook(), model, startRow, startCol, endRow - startRow + 1, endCol - startCol + 1);
        if (list != null) {
            list.add(shifted);
        }
        if (expand) {
            final CellRange expanded = expandRange(model, startRow, startCol, endRow, endCol);
            // Null means the block already equals a merged range, so nothing is merged and only
            // the centring style may be applied.
            if (expanded == null) {
                if (center) {
                    final CellStyle centerStyle = new CellStyle(model);
                    centerStyle.hasHAlign = true;
                    centerStyle.hAlign = 2;
                    final Change styled = model.applyStyle(startRow, startCol, endRow, endCol, centerStyle, options);
                    if (list != null) {
                        list.add(styled);
                        list.end();
                    }
                    return list;
                }
                return null;
            }
            startRow = expanded.getStartRow();
            startCol = expanded.getStartColumn();
            endRow = expanded.getEndRow();
            endCol = expanded.getEndColumn();
            final Change removed = removeOverlappingMerges(model, startRow, startCol, endRow, endCol, options);
            if (list != null) {
                list.add(removed);
            }
        }
        if (list != null) {
            // The range is recorded with true before the merge is made, while
            // removeOverlappingMerges records its ranges with false.
            final DoorRangeCommand command = new DoorRangeCommand(model.getWorkbook(), model);
            command.addRange(new CellRange(startRow, startCol, endRow, endCol), true);
            list.add(command);
        }
        // inBatch is false here, so addMerge appends the block to the model's list as one range.
        final Change merged = mergeWithBorders(model, startRow, startCol, endRow, endCol, center, keepContent, false, options);
        if (list != null) {
            list.add(merged);
        }
        // The same vector, already extended by addMerge, is handed back to the model.
        model.setMergedRanges(model.getMergedRanges());
        final ISolidObject solidObject = model.getSolidObject(startRow, startCol);
        if (solidObject != null) {
            CellCommentMediator.relocate(model, solidObject, startRow, startCol);
        }
        // Validation ranges are trimmed over the block given as a start and counts: rows 2..5 and
        // columns 1..3 pass 4 and 3.
        final Change validation = ValidationRanges.subtractRange(startRow, startCol, endRow - startRow + 1, endCol - startCol + 1, model);
        if (list != null) {
            list.add(validation);
            list.end();
        }
        // Recalculation runs unless bit 0x10 is set, whatever the workbook's auto-recalc setting.
        if ((options & 0x10) == 0x0) {
            RecalcEngine.recalcRange(model.getWorkbook(), model, startRow, startCol, endRow, endCol);
        }
        return list;
    }

    /**
     * 查找区域内第一个有内容的单元格；发现多个有内容的单元格且需要提示时询问用户，
     * 用户确认后返回长度为3的数组，取消则返回 null。
     */
    private static int[] findFirstCell(final SheetModel model, final int startRow, final int startCol, final int endRow, final int endCol, final boolean prompt, final String message) {
        // A cell counts as content when it exists or holds an object. Only the first such cell
        // sets the result; if it is hidden, the result stays at the block's top-left, yet any
        // later content still counts as a second cell.
        boolean found = false;
        int firstRow = startRow;
        int firstCol = startCol;
        final Workbook workbook = model.getWorkbook();
        final CellIterator cellIterator = model.cellIterator(startRow, startCol, endRow, endCol, true);
        while (cellIterator.hasNext()) {
            final int row = cellIterator.getRow();
            final int col = cellIterator.getColumn();
            if (model.getCell(row, col) == null && !SheetOps.hasObjectAtCell(model, row, col)) {
                continue;
            }
            if (!found) {
                if (!model.isCellHidden(row, col)) {
                    firstRow = row;
                    firstCol = col;
                }
                found = true;
                continue;
            }
            // A second content cell triggers the prompt unless prompt is false or the workbook is
            // silent; in that case the scan just runs to the end.
            if (prompt && !workbook.isSilent()) {
                // A return of 0 from the message box is taken as confirmation, and the extra third
                // slot, left 0, tells callers a prompt was confirmed. With content at (1,1) and
                // (1,3) and a confirmation the result is {1, 1, 0}.
                if (MessageBox.show(message) == 0) {
                    final int[] array = new int[3];
                    array[0] = firstRow;
                    array[1] = firstCol;
                    return array;
                }
                return null;
            }
        }
        // Reached with no prompt shown: either the block had at most one content cell, or
        // prompting was off.
        return new int[]{firstRow, firstCol};
    }

    /**
     * Merges the block through mergeCells, then rebuilds its outer borders from the borders the
     * cells had before. The mask from DoorLayoutUtil.mergeBordersForRange suppresses edges: a set
     * 0x1 skips the top, 0x2 the left, 0x4 the right, 0x8 the bottom and 0x10 the diagonals. The
     * returned list is ended right after the merge, so none of the border styling done afterwards
     * is added to it.
     */
    public static Change mergeWithBorders(final SheetModel model, final int startRow, final int startCol, int endRow, int endCol, final boolean center, final boolean keepContent, final boolean inBatch, final int options) {
        final StyleTable styleTable = model.getWorkbook().getStyleTable();
        final ChangeList list = ((options & 0x4) != 0x0) ? new ChangeList() : null;
        // kind selects three paths: 3 applies one border style across the block and stops, 2 trims
        // endCol to the last used column and also writes top and bottom borders into row formats,
        // and 1 trims endRow and writes left and right borders into column formats.
        final int kind = ValueUtil.rangeKind(startRow, startCol, endRow, endCol);
        // In batch mode mergeRange has already recorded one conversion command for the whole
        // block.
        if (!inBatch && list != null) {
            list.add(new ConversionCommand(model, startRow, startCol, endRow, endCol));
        }
        CellStyle borders = new CellStyle(model);
        // Borders are gathered before mergeCells runs, because that call restyles the whole block
        // from its top-left style; finding no borders means only the merge is done.
        final int mergeBordersForRange = DoorLayoutUtil.mergeBordersForRange(model, startRow, startCol, endRow, endCol, borders);
        if (!borders.hasBorders()) {
            borders = null;
        }
        final Change merged = mergeCells(model, startRow, startCol, endRow, endCol, null, center, keepContent, inBatch, options);
        if (list != null) {
            list.add(merged);
            list.end();
        }
        CellStyler.clearAttribute(model, (short) 8, startRow, startCol, endRow, endCol, options);
        // baseStyle, the top-left style after the merge or a fresh merged style, is the base most
        // edges start from; baseIndex lets the right and bottom edges spot cells still carrying
        // it.
        final CellStyle topLeftStyle = model.getCellStyle(startRow, startCol);
        CellStyle baseStyle;
        if (topLeftStyle != null) {
            baseStyle = (CellStyle) topLeftStyle.clone();
        }
        else {
            baseStyle = new CellStyle(model);
            baseStyle.hasMerge = true;
            baseStyle.merged = true;
        }
        final int baseIndex = styleTable.indexOf(baseStyle);
        // Each border is copied only when the mask allows it and the border is flagged present
        // with a style above -1.
        if (3 == kind) {
            final CellStyle borderStyle = new CellStyle(model);
            if (borders != null) {
                if ((mergeBordersForRange & 0x1) == 0x0 && borders.hasTopBorder && borders.topStyle > -1) {
                    borderStyle.copyTopBorder(borders);
                }
                if ((mergeBordersForRange & 0x2) == 0x0 && borders.hasLeftBorder && borders.leftStyle > -1) {
                    borderStyle.copyLeftBorder(borders);
                }
                if ((mergeBordersForRange & 0x10) == 0x0 && ((borders.hasDiagDown && borders.diagDown > -1) || (borders.hasDiagUp && borders.diagUp > -1))) {
                    borderStyle.copyDiagDown(borders);
                    borderStyle.copyDiagUp(borders);
                }
                if ((mergeBordersForRange & 0x4) == 0x0 && borders.hasRightBorder && borders.rightStyle > -1) {
                    borderStyle.copyRightBorder(borders);
                }
                if ((mergeBordersForRange & 0x8) == 0x0 && borders.hasBottomBorder && borders.bottomStyle > -1) {
                    borderStyle.copyBottomBorder(borders);
                }
            }
            CellStyler.applyStyleToRange(model.getWorkbook(), model, startRow, startCol, endRow, endCol, borderStyle, options | 0x400);
            return list;
        }
        if (borders == null) {
            return list;
        }
        // 只处理到已使用的最后一列或最后一行
        if (2 == kind) {
            endCol = model.getLastColumn(startRow, startCol, endRow, endCol);
        }
        else if (1 == kind) {
            endRow = model.getLastRow(startRow, startCol, endRow, endCol);
        }
        // The top edge overwrites every cell of the first row with baseStyle plus the top border,
        // replacing any other style those cells had.
        if ((mergeBordersForRange & 0x1) == 0x0 && borders.hasTopBorder && borders.topStyle > -1) {
            if (kind == 2) {
                final CellStyle rowStyle = model.getRowFormat(startRow);
                final CellStyle newRowStyle = rowStyle == null ? new CellStyle(model) : (CellStyle) rowStyle.clone();
                newRowStyle.copyTopBorder(borders);
                model.setRowStyle(startRow, styleTable.indexOf(newRowStyle), options);
            }
            final CellStyle topStyle = (CellStyle) baseStyle.clone();
            topStyle.copyTopBorder(borders);
            final int topIndex = styleTable.indexOf(topStyle);
            for (int col = startCol; col <= endCol; ++col) {
                model.setStyleIndex(startRow, col, topIndex, options);
            }
        }
        if ((mergeBordersForRange & 0x2) == 0x0 && borders.hasLeftBorder && borders.leftStyle > -1) {
            if (kind == 1) {
                final CellStyle columnStyle = model.getColumnFormat(startCol);
                final CellStyle newColumnStyle = columnStyle == null ? new CellStyle(model) : (CellStyle) columnStyle.clone();
                newColumnStyle.copyLeftBorder(borders);
                model.setColumnStyle(startCol, styleTable.indexOf(newColumnStyle), options);
            }
            final CellStyle leftStyle = (CellStyle) baseStyle.clone();
            leftStyle.copyLeftBorder(borders);
            final int leftIndex = styleTable.indexOf(leftStyle);
            // Left borders go on rows below the first. The corner is handled separately: it keeps
            // its current style with the left border added, or takes the whole borders style when
            // it has none.
            for (int row = startRow + 1; row <= endRow; ++row) {
                model.setStyleIndex(row, startCol, leftIndex, options);
            }
            final CellStyle cornerStyle = model.getCellStyle(startRow, startCol);
            CellStyle newCornerStyle;
            if (cornerStyle != null) {
                newCornerStyle = (CellStyle) cornerStyle.clone();
                newCornerStyle.copyLeftBorder(borders);
            }
            else {
                newCornerStyle = borders;
            }
            // The corner is written with options 0 rather than the caller's options.
            model.setStyleIndex(startRow, startCol, styleTable.indexOf(newCornerStyle), 0);
        }
        if ((mergeBordersForRange & 0x10) == 0x0 && ((borders.hasDiagDown && borders.diagDown > -1) || (borders.hasDiagUp && borders.diagUp > -1))) {
            final CellStyle diagStyle = (CellStyle) baseStyle.clone();
            diagStyle.copyDiagDown(borders);
            diagStyle.copyDiagUp(borders);
            final int diagIndex = styleTable.indexOf(diagStyle);
            // styleIndex carries over from cell to cell: a cell whose index is -1 or already
            // equals the last index written receives that index, while any other cell gets its own
            // style plus both diagonals.
            int styleIndex = diagIndex;
            for (int row = startRow; row <= endRow; ++row) {
                for (int col = startCol; col <= endCol; ++col) {
                    if (row != startRow || col != startCol) {
                        final int current = model.getStyleIndex(row, col);
                        if (current != styleIndex && current > -1) {
                            final CellStyle cellDiagStyle = (CellStyle) styleTable.get(current).clone();
                            cellDiagStyle.copyDiagDown(borders);
                            cellDiagStyle.copyDiagUp(borders);
                            styleIndex = styleTable.indexOf(cellDiagStyle);
                        }
                        model.setStyleIndex(row, col, styleIndex, options);
                    }
                }
            }
            // The corner is updated last from getStyleAt, keeping its own attributes and gaining
            // both diagonals.
            final CellStyle cornerStyle = model.getStyleAt(startRow, startCol);
            if (cornerStyle == null) {
                model.setStyleIndex(startRow, startCol, diagIndex, options);
            }
            else {
                final CellStyle newCornerStyle = (CellStyle) cornerStyle.clone();
                newCornerStyle.copyDiagDown(borders);
                newCornerStyle.copyDiagUp(borders);
                model.setStyleIndex(startRow, startCol, styleTable.indexOf(newCornerStyle), options);
            }
        }
        if ((mergeBordersForRange & 0x4) == 0x0 && borders.hasRightBorder && borders.rightStyle > -1) {
            if (kind == 1) {
                final CellStyle columnStyle = model.getColumnFormat(endCol);
                final CellStyle newColumnStyle = columnStyle == null ? new CellStyle(model) : (CellStyle) columnStyle.clone();
                newColumnStyle.copyRightBorder(borders);
                model.setColumnStyle(endCol, styleTable.indexOf(newColumnStyle), options);
            }
            final CellStyle rightStyle = (CellStyle) baseStyle.clone();
            rightStyle.copyRightBorder(borders);
            final int rightIndex = styleTable.indexOf(rightStyle);
            for (int row = startRow; row <= endRow; ++row) {
                final int current = model.getStyleIndex(row, endCol);
                // A cell whose style differs from baseStyle keeps it with only the right border
                // added; a cell on baseStyle, or with index -1, takes the shared rightIndex.
                if (current != baseIndex && current > -1) {
                    final CellStyle cellRightStyle = (CellStyle) styleTable.get(current).clone();
                    cellRightStyle.copyRightBorder(borders);
                    model.setStyleIndex(row, endCol, styleTable.indexOf(cellRightStyle), options);
                }
                else {
                    model.setStyleIndex(row, endCol, rightIndex, options);
                }
            }
        }
        if ((mergeBordersForRange & 0x8) == 0x0 && borders.hasBottomBorder && borders.bottomStyle > -1) {
            if (kind == 2) {
                final CellStyle rowStyle = model.getRowFormat(endRow);
                final CellStyle newRowStyle = rowStyle == null ? new CellStyle(model) : (CellStyle) rowStyle.clone();
                newRowStyle.copyBottomBorder(borders);
                model.setRowStyle(endRow, styleTable.indexOf(newRowStyle), options);
            }
            final CellStyle bottomStyle = (CellStyle) baseStyle.clone();
            bottomStyle.copyBottomBorder(borders);
            final int bottomIndex = styleTable.indexOf(bottomStyle);
            // Same rule as the right edge, applied along the last row.
            for (int col = startCol; col <= endCol; ++col) {
                final int current = model.getStyleIndex(endRow, col);
                if (current != baseIndex && current > -1) {
                    final CellStyle cellBottomStyle = (CellStyle) styleTable.get(current).clone();
                    cellBottomStyle.copyBottomBorder(borders);
                    model.setStyleIndex(endRow, col, styleTable.indexOf(cellBottomStyle), options);
                }
                else {
                    model.setStyleIndex(endRow, col, bottomIndex, options);
                }
            }
            return list;
        }
        return list;
    }

    /**
     * Folds the flags into options: center sets 0x1000, which mergeContent reads as forced
     * centring; keepContent sets 0x2000, which makes mergeContent skip moving content; and 0x100
     * is always added. A false flag ORs in 4 instead, so undo lists are built whenever either flag
     * is off.
     */
    public static Change mergeCells(final SheetModel model, final int startRow, final int startCol, final int endRow, final int endCol, final int[] firstCell, final boolean center, final boolean keepContent, final boolean inBatch, final int options) {
        return addMerge(model, startRow, startCol, endRow, endCol, firstCell, inBatch, options | (0x100 | (center ? 4096 : 4) | (keepContent ? 8192 : 4)));
    }

    /**
     * Passes options unchanged with inBatch false, so the block is added to the list as one merge.
     */
    public static Change mergeCellsAt(final SheetModel model, final int startRow, final int startCol, final int endRow, final int endCol, final int[] firstCell, final int options) {
        return addMerge(model, startRow, startCol, endRow, endCol, firstCell, false, options);
    }

    /**
     * Runs mergeContent, then, outside batch mode, appends the block to the model's merged list,
     * creating it when absent, and stores it back. In batch mode the caller owns the list, as
     * mergeRange does.
     */
    private static Change addMerge(final SheetModel model, final int startRow, final int startCol, final int endRow, final int endCol, final int[] firstCell, final boolean inBatch, final int options) {
        final ChangeList list = ((options & 0x4) != 0x0) ? new ChangeList() : null;
        final Change content = mergeContent(model, startRow, startCol, endRow, endCol, firstCell, inBatch, options);
        if (list != null) {
            list.add(content);
        }
        if (!inBatch) {
            Vector merged = model.getMergedRanges();
            if (merged == null) {
                merged = new Vector();
            }
            merged.add(new CellRange(startRow, startCol, endRow, endCol));
            model.setMergedRanges(merged);
        }
        if (list != null) {
            list.end();
        }
        model.fireChange(4096L);
        return list;
    }

    private static Change mergeContent(final SheetModel model, final int startRow, final int startCol, final int endRow, final int endCol, int[] firstCell, final boolean inBatch, final int options) {
        final ChangeList list = ((options & 0x4) != 0x0) ? new ChangeList() : null;
        // When bit 0x2000 is set, the whole content step is skipped and only the merged style is
        // applied.
        if ((options & 0x2000) == 0x0) {
            // With prompt false findFirstCell always returns an array, so firstCell is never null
            // past this point.
            if (firstCell == null) {
                firstCell = findFirstCell(model, startRow, startCol, endRow, endCol, false, model.useAltMessages() ? "w21344" : "w20336");
            }
            CellData cellData = null;
            if (firstCell != null) {
                // 把第一个有内容的单元格移到左上角
                cellData = model.getCellData(firstCell[0], firstCell[1]);
                if (cellData != null) {
                    if (cellData.getValue() instanceof Formula) {
                        final Formula formula = (Formula) cellData.getValue();
                        // A kind-1 formula has its references offset by the distance to the
                        // corner, so moving from (4,3) to (2,1) shifts by -2 rows and -2 columns.
                        if (formula.getKind() == 1) {
                            cellData = cellData.withValue(FormulaRefUtil.offset(formula, startRow - firstCell[0], startCol - firstCell[1], model, firstCell[0], firstCell[1], true, true));
                        }
                    }
                    else if (cellData.getValue() instanceof ObjectValue) {
                        // Object values are moved to the corner by the object manager rather than
                        // through a paste record.
                        model.getObjectManager().moveObject((ObjectValue) cellData.getValue(), startRow, startCol);
                    }
                }
                // The source cell is emptied when it already is the corner or holds an object or
                // chart value, and the corner is rewritten below. Otherwise the references between
                // the source cell and the corner are collected and, with undo on, stored in a
                // PasteRecord.
                if (firstCell[0] == startRow && firstCell[1] == startCol || cellData != null && (cellData.getValue() instanceof ObjectValue || cellData.getValue() instanceof ChartValue)) {
                    model.setCellData(firstCell[0], firstCell[1], null);
                }
                else {
                    final CellBlock source = new CellBlock(model.getWorkbook(), model, firstCell[0], firstCell[1], firstCell[0], firstCell[1]);
                    final CellBlock target = new CellBlock(model.getWorkbook(), model, startRow, startCol, startRow, startCol);
                    final Vector[] sourceRefs = CellPasteHelper.collectSourceRefs(model.getBook().getPasteContext(), source, target);
                    final Vector[] targetRefs = CellPasteHelper.collectTargetRefs(model.getBook().getPasteContext(), source, target);
                    if (list != null) {
                        list.add(new PasteRecord(model.getBook().getPasteContext(), new Vector[]{sourceRefs[0], sourceRefs[1], targetRefs[0], targetRefs[1]}));
                    }
                }
            }
            final Change cleared = SheetOps.clearRange(model, new CellRange(startRow, startCol, endRow, endCol));
            if (list != null) {
                list.add(cleared);
            }
            // The whole block is cleared first and only then is the saved cell data written to the
            // corner, so the moved value survives the clear.
            model.clearCells(startRow, startCol, endRow, endCol, 1024);
            model.setCellData(startRow, startCol, cellData);
            if (inBatch && (cellData == null || cellData.getValue() == null)) {
                CellStyler.clearAttribute(model, (short) 128, startRow, startCol, endRow, endCol, options);
            }
        }
        // wasMerged is read before the merged style is applied, so the object step below runs only
        // when the corner was not merged already.
        final CellStyle current = model.getStyleAt(startRow, startCol);
        final boolean wasMerged = current != null ? current.merged : false;
        final CellStyle style = current == null ? new CellStyle(model) : (CellStyle) current.clone();
        style.hasMerge = true;
        style.merged = true;
        style.normalize();
        // Outside batch mode, centring is forced when bit 0x1000 is set or hAlign is already 6,
        // and shrink is then turned off.
        if (!inBatch && ((options & 0x1000) != 0x0 || style.hAlign == 6)) {
            style.hasHAlign = true;
            style.hAlign = 2;
            if (style.hasShrink) {
                style.shrink = false;
            }
        }
        // The top-left style, flagged as merged, is written over every cell of the block.
        CellStyler.applyStyleToRange(model.getWorkbook(), model, startRow, startCol, endRow, endCol, style, options | 0x400 | 0x800);
        if (!wasMerged) {
            final Workbook workbook = model.getWorkbook();
            final int objectIndex = SheetOps.findObjectIdAt(model, startRow, startCol);
            if (objectIndex >= 0) {
                final ISolidObject solidObject = SheetOps.findTypedObject(workbook, model, objectIndex);
                if (solidObject != null) {
                    final Change refreshed = SheetOps.wrapObject(model, solidObject);
                    if (list != null) {
                        list.add(refreshed);
                    }
                }
            }
        }
        if (list != null) {
            list.end();
        }
        return list;
    }

    /**
     * Drops every merged range overlapping the target from the vector returned by getMergedRanges,
     * editing it in place, and with bit 0x4 records each one in a single DoorRangeCommand with
     * false. When a dropped range shares the target's top-left and the target is wider, the object
     * at that corner is wrapped again. A null list is replaced by a fresh empty vector that is not
     * stored.
     */
    private static Change removeOverlappingMerges(final SheetModel model, final int startRow, final int startCol, final int endRow, final int endCol, final int options) {
        final Workbook workbook = model.getWorkbook();
        Vector merged = model.getMergedRanges();
        if (merged == null) {
            merged = new Vector();
        }
        final ChangeList list = ((options & 0x4) != 0x0) ? new ChangeList() : null;
        final DoorRangeCommand command = (list != null) ? new DoorRangeCommand(model.getWorkbook(), model) : null;
        final CellRange target = new CellRange(startRow, startCol, endRow, endCol);
        // Iterating from the end keeps the remaining indexes valid while entries are removed.
        for (int i = merged.size(); --i >= 0; ) {
            final CellRange range = (CellRange) merged.elementAt(i);
            if (target.overlaps(range)) {
                if (target.startRow() == range.startRow() && target.startColumn() == range.startColumn() && target.endColumn() > range.endColumn()) {
                    final int objectIndex = SheetOps.findObjectIdAt(model, range.getStartRow(), range.getStartColumn());
                    if (objectIndex >= 0) {
                        final Change refreshed = SheetOps.wrapObject(model, SheetOps.findTypedObject(workbook, model, objectIndex));
                        if (list != null) {
                            list.add(refreshed);
                        }
                    }
                }
                if (command != null) {
                    command.addRange(range, false);
                }
                merged.remove(i);
            }
        }
        if (list != null) {
            list.add(command);
            list.end();
        }
        return list;
    }

    /**
     * Adjusts merges for count rows inserted at row, touching only ranges that lie within
     * startCol..endCol and do not end on row 1048575. The undo list only carries a
     * SheetRefreshCommand and is closed at once. Range edits are made in place, and the result is
     * null when nothing moved.
     */
    public static Change shiftMergesForRowInsert(final SheetModel model, final int row, final int count, final int startCol, final int endCol, final int options) {
        final Vector merged = model.getMergedRanges();
        if (merged == null) {
            return null;
        }
        ChangeList list = null;
        if ((options & 0x4) != 0x0) {
            list = new ChangeList();
            list.add(new SheetRefreshCommand(model));
            list.end();
        }
        boolean changed = false;
        for (int i = merged.size() - 1; i >= 0; --i) {
            final CellRange range = (CellRange) merged.get(i);
            final int f = range.getStartRow();
            final int s = range.getStartColumn();
            final int t = range.getEndRow();
            final int u = range.getEndColumn();
            if (t < 1048575 && s >= startCol && u <= endCol) {
                // A merge starting at or below the insertion moves down, so inserting 2 rows at
                // row 5 turns rows 7..9 into 9..11.
                if (f >= row) {
                    range.setStartRow(f + count);
                    range.setEndRow(t + count);
                    changed = true;
                }
                else if (f < row && t >= row) {
                    range.setEndRow(t + count);
                    final CellStyle cellStyle = new CellStyle(model);
                    cellStyle.merged = true;
                    cellStyle.hasMerge = true;
                    CellStyler.applyStyleToRange(model.getWorkbook(), model, row, range.getStartColumn(), row + count - 1, range.getEndColumn(), cellStyle, 0);
                    changed = true;
                }
            }
        }
        if (changed) {
            model.setMergedRanges(merged);
            return list;
        }
        return null;
    }

    /**
     * Adjusts merges for count rows deleted from startRow, across all columns. A merge ending past
     * row 1048575 makes the whole call return null.
     */
    public static Change shiftMergesForRowDelete(final SheetModel model, final int startRow, final int count, final int options) {
        final Vector merged = model.getMergedRanges();
        if (merged == null) {
            return null;
        }
        ChangeList list = null;
        if ((options & 0x4) != 0x0) {
            list = new ChangeList();
            list.add(new SheetRefreshCommand(model));
        }
        // Deleting 1048576 rows drops the model's list. The call ends here only when a merge
        // covers the entire sheet, after clearing the merged flag everywhere; otherwise the loop
        // below still adjusts the local vector and may store it back.
        if (count == 1048576) {
            model.setMergedRanges(null);
            for (int i = merged.size() - 1; i >= 0; --i) {
                final CellRange range = (CellRange) merged.get(i);
                if (range.getRowCount() == 1048576 && range.getColumnCount() == 16384) {
                    final CellStyle cellStyle = new CellStyle(model);
                    cellStyle.hasMerge = true;
                    cellStyle.merged = false;
                    final Change styled = CellStyler.applyStyleToRange(model.getWorkbook(), model, 0, 0, 1048575, 16383, cellStyle, options | 0x400);
                    if (list != null) {
                        list.add(styled);
                        list.end();
                    }
                    return list;
                }
            }
        }
        boolean changed = false;
        // The examples below delete rows 4..5, with count 2 and lastRow 5.
        final int lastRow = startRow + count - 1;
        for (int j = merged.size() - 1; j >= 0; --j) {
            final CellRange range = (CellRange) merged.get(j);
            final int f = range.getStartRow();
            final int t = range.getEndRow();
            if (t > 1048575) {
                return null;
            }
            // The deletion reaches the merge's last row: a merge wholly inside it is removed, and
            // one starting above it is cut to end at startRow - 1, so rows 3..4 become 3..3. A
            // deletion lying wholly after the merge leaves it alone.
            if (lastRow >= t) {
                if (startRow <= f) {
                    merged.remove(j);
                    changed = true;
                }
                else if (startRow <= t) {
                    range.setEndRow(startRow - 1);
                    changed = true;
                }
            }
            else {
                // The merge runs past the deletion: one below it moves up (10..12 to 8..10), one
                // starting inside it starts at startRow (5..9 to 4..7), and one starting above it
                // just loses count rows (2..8 to 2..6).
                if (f > lastRow) {
                    range.setStartRow(f - count);
                }
                else if (f >= startRow) {
                    range.setStartRow(startRow);
                }
                range.setEndRow(t - count);
                changed = true;
            }
            // A merge shrunk to a single cell, as 3..4 in one column becoming 3..3, is removed and
            // its merged flag cleared.
            if (range.getRowCount() == 1 && range.getColumnCount() == 1) {
                merged.remove(j);
                final CellStyle unmergeStyle = new CellStyle(model);
                unmergeStyle.hasMerge = true;
                unmergeStyle.merged = false;
                final Change styled = CellStyler.applyStyleToRange(model.getWorkbook(), model, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), unmergeStyle, options | 0x400);
                if (list != null) {
                    list.add(styled);
                }
            }
        }
        if (list != null) {
            list.end();
        }
        if (changed) {
            model.setMergedRanges(merged);
            return list;
        }
        return null;
    }

    /**
     * Column counterpart of the row insert: only merges lying within startRow..endRow and not
     * ending on column 16383 are moved or widened, and columns inserted inside a merge receive the
     * merged style with options 0. Inserting 2 columns at column 5 turns 3..6 into 3..8 and 7..9
     * into 9..11.
     */
    public static Change shiftMergesForColumnInsert(final SheetModel model, final int startRow, final int endRow, final int col, final int count, final int options) {
        final Vector merged = model.getMergedRanges();
        if (merged == null) {
            return null;
        }
        ChangeList list = null;
        if ((options & 0x4) != 0x0) {
            list = new ChangeList();
            list.add(new SheetRefreshCommand(model));
            list.end();
        }
        boolean changed = false;
        for (int i = merged.size() - 1; i >= 0; --i) {
            final CellRange range = (CellRange) merged.get(i);
            final int s = range.getStartColumn();
            final int f = range.getStartRow();
            final int u = range.getEndColumn();
            final int t = range.getEndRow();
            if (u < 16383 && f >= startRow && t <= endRow) {
                if (s >= col) {
                    range.setStartColumn(s + count);
                    range.setEndColumn(u + count);
                    changed = true;
                }
                else if (s < col && u >= col) {
                    range.setEndColumn(u + count);
                    final CellStyle cellStyle = new CellStyle(model);
                    cellStyle.merged = true;
                    cellStyle.hasMerge = true;
                    CellStyler.applyStyleToRange(model.getWorkbook(), model, f, col, t, col + count - 1, cellStyle, 0);
                    changed = true;
                }
            }
        }
        if (changed) {
            model.setMergedRanges(merged);
            return list;
        }
        return null;
    }

    /**
     * Column counterpart of the row delete, across all rows; a merge ending past column 16383
     * makes it return null. Deleting columns 4..5 cuts 3..4 to 3..3, removes 4..5, moves 10..12 to
     * 8..10, turns 5..9 into 4..7 and 2..8 into 2..6, and a merge left as a single cell is removed
     * and unflagged.
     */
    public static Change shiftMergesForColumnDelete(final SheetModel model, final int startCol, final int count, final int options) {
        final Vector merged = model.getMergedRanges();
        if (merged == null) {
            return null;
        }
        ChangeList list = null;
        if ((options & 0x4) != 0x0) {
            list = new ChangeList();
            list.add(new SheetRefreshCommand(model));
        }
        boolean changed = false;
        final int lastCol = startCol + count - 1;
        for (int i = merged.size() - 1; i >= 0; --i) {
            final CellRange range = (CellRange) merged.get(i);
            final int s = range.getStartColumn();
            final int u = range.getEndColumn();
            if (u > 16383) {
                return null;
            }
            if (lastCol >= u) {
                if (startCol <= s) {
                    merged.remove(i);
                    changed = true;
                }
                else if (startCol <= u) {
                    range.setEndColumn(startCol - 1);
                    changed = true;
                }
            }
            else {
                if (s > lastCol) {
                    range.setStartColumn(s - count);
                }
                else if (s >= startCol) {
                    range.setStartColumn(startCol);
                }
                range.setEndColumn(u - count);
                changed = true;
            }
            if (range.getRowCount() == 1 && range.getColumnCount() == 1) {
                merged.remove(i);
                final CellStyle cellStyle = new CellStyle(model);
                cellStyle.hasMerge = true;
                cellStyle.merged = false;
                final Change styled = CellStyler.applyStyleToRange(model.getWorkbook(), model, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), cellStyle, options | 0x400);
                if (list != null) {
                    list.add(styled);
                }
            }
        }
        if (list != null) {
            list.end();
        }
        if (changed) {
            model.setMergedRanges(merged);
            return list;
        }
        return null;
    }

    /**
     * Unmerges each merged range that starts at or below row and whose columns overlap
     * startCol..endCol without being covered; the undo list is always built. A merge ending past
     * row 1048575 makes it return null. Columns 2..4 from row 5 hit a merge on rows 6..7, columns
     * 3..6, but not one on columns 2..4.
     */
    public static Change unmergePartialColumnOverlaps(final SheetModel model, final int row, final int startCol, final int endCol) {
        final Vector merged = model.getMergedRanges();
        if (merged == null) {
            return null;
        }
        final ChangeList list = new ChangeList();
        for (int i = merged.size() - 1; i >= 0; --i) {
            final CellRange range = (CellRange) merged.get(i);
            final int f = range.getStartRow();
            final int s = range.getStartColumn();
            final int t = range.getEndRow();
            final int u = range.getEndColumn();
            if (t > 1048575) {
                return null;
            }
            if (row <= f && endCol >= s && startCol <= u && (startCol > s || endCol < u)) {
                list.add(unmergeDoor(model, range));
            }
        }
        list.end();
        return list;
    }

    /**
     * Row counterpart: unmerges each merged range that ends at or right of col and whose rows
     * overlap startRow..endRow without being covered; the undo list is always built.
     */
    public static Change unmergePartialRowOverlaps(final SheetModel model, final int startRow, final int col, final int endRow) {
        final Vector merged = model.getMergedRanges();
        if (merged == null) {
            return null;
        }
        final ChangeList list = new ChangeList();
        for (int i = merged.size() - 1; i >= 0; --i) {
            final CellRange range = (CellRange) merged.get(i);
            final int f = range.getStartRow();
            final int u = range.getEndColumn();
            final int t = range.getEndRow();
            if (u > 1048575) {
                return null;
            }
            if (col <= u && endRow >= f && startRow <= t && (startRow > f || endRow < t)) {
                list.add(unmergeDoor(model, range));
            }
        }
        list.end();
        return list;
    }

    /**
     * Removes one range from the merged list, clears the merged flag over its cells and wraps the
     * object at its top-left again. The removal happens before the style check, so a null return
     * for an unstyled top-left still leaves the range out of the list.
     */
    public static Change unmergeDoor(final SheetModel model, final CellRange range) {
        final int f = range.getStartRow();
        final int s = range.getStartColumn();
        final int rowCount = range.getEndRow() - range.getStartRow() + 1;
        final int colCount = range.getEndColumn() - range.getStartColumn() + 1;
        final Workbook workbook = model.getWorkbook();
        final Vector merged = model.getMergedRanges();
        final ChangeList list = new ChangeList();
        final DoorRangeCommand command = new DoorRangeCommand(workbook, model);
        command.addRange(range, false);
        if (merged != null) {
            merged.remove(range);
            model.setMergedRanges(merged);
        }
        final CellStyle current = model.getCellStyle(f, s);
        if (current == null) {
            return null;
        }
        short formatRef = 0;
        final CellStyle cellStyle = (CellStyle) current.clone();
        cellStyle.hasMerge = true;
        cellStyle.merged = false;
        // The format reference is zeroed in the style written to every cell and then applied again
        // to the top-left cell only, through StyleRegistry.applyFormatRef, so it does not spread
        // across the former merge.
        if (cellStyle.hasFormatRef) {
            formatRef = cellStyle.formatRef;
            cellStyle.hasFormatRef = true;
            cellStyle.formatRef = 0;
        }
        cellStyle.normalize();
        list.add(CellStyler.applyStyleToRange(model.getWorkbook(), model, f, s, f + rowCount - 1, s + colCount - 1, cellStyle, 0x404));
        if (formatRef != 0) {
            final int styleIndex = model.getStyleIndex(f, s);
            model.setStyleIndex(f, s, ((StyleRegistry) model.getStyleSource()).applyFormatRef(styleIndex, formatRef), 0);
        }
        // The command is added only when it recorded something.
        if (!command.isEmpty()) {
            list.add(command);
        }
        final int objectIndex = SheetOps.findObjectIdAt(model, f, s);
        if (objectIndex >= 0) {
            list.add(SheetOps.wrapObject(model, SheetOps.findTypedObject(workbook, model, objectIndex)));
        }
        list.end();
        return list;
    }

    /**
     * Unmerges with options 4, so an undo list is returned whenever something changed.
     */
    public static Change unmergeRange(final SheetModel model, final int startRow, final int startCol, final int endRow, final int endCol, final boolean resetAlign) {
        return unmergeRangeWithOptions(model, startRow, startCol, endRow, endCol, resetAlign, 4);
    }

    /**
     * Unmerges every merged range meeting the block and spreads each one's top-left style, without
     * the merged flag, back over its cells; resetAlign also sets hAlign 0 and indent 0. Only
     * ranges whose top-left has a style are restyled. Returns null when no merge met the block,
     * even if a whole-column style was written first.
     */
    public static Change unmergeRangeWithOptions(final SheetModel model, final int startRow, final int startCol, final int endRow, final int endCol, final boolean resetAlign, final int options) {
        boolean unchanged = true;
        final ChangeList list = ((options & 0x4) != 0x0) ? new ChangeList() : null;
        final Workbook workbook = model.getWorkbook();
        final Vector merged = model.getMergedRanges();
        final int size = merged != null ? merged.size() : 0;
        boolean styledAll = false;
        // For the whole sheet, with a negative row count and existing merges, the list is dropped
        // and the flag cleared everywhere in one step.
        if (startRow == 0 && endRow == 1048575) {
            if (startCol == 0 && endCol == 16383) {
                if (model.getRowCount() < 0 && size > 0) {
                    if (list != null) {
                        list.add(new SheetRefreshCommand(model, merged));
                    }
                    model.setMergedRanges(null);
                    final CellStyle cellStyle = new CellStyle(model);
                    cellStyle.hasMerge = true;
                    cellStyle.merged = false;
                    final Change styled = CellStyler.applyStyleToRange(workbook, model, startRow, startCol, endRow, endCol, cellStyle, options | 0x400 | 0x800);
                    if (list != null) {
                        list.add(styled);
                        list.end();
                    }
                    model.fireChange(8192L);
                    return list;
                }
            }
            else if (model.getColumnContentCount(startCol, endCol) <= 0) {
                styledAll = true;
                final CellStyle cellStyle = new CellStyle(model);
                cellStyle.hasMerge = true;
                cellStyle.merged = false;
                if (resetAlign) {
                    cellStyle.hasHAlign = true;
                    cellStyle.hAlign = 0;
                    if (cellStyle.hasIndent) {
                        cellStyle.indent = 0;
                    }
                }
                final Change styled = CellStyler.applyStyleToRange(workbook, model, startRow, startCol, endRow, endCol, cellStyle, options | 0x400 | 0x800);
                if (list != null) {
                    list.add(styled);
                }
            }
        }
        if (list != null) {
            list.add(new SheetRefreshCommand(model));
        }
        for (int i = size - 1; i >= 0; --i) {
            final CellRange range = (CellRange) merged.elementAt(i);
            if (range.intersects(startRow, startCol, endRow, endCol)) {
                unchanged = false;
                merged.remove(i);
                if (!styledAll) {
                    final int f = range.getStartRow();
                    final int t = range.getEndRow();
                    final int s = range.getStartColumn();
                    final int u = range.getEndColumn();
                    final CellStyle current = CellStyler.cellStyleAtRaw(workbook, model, f, s);
                    if (current != null) {
                        short formatRef = 0;
                        final CellStyle cellStyle = (CellStyle) current.clone();
                        cellStyle.normalize();
                        cellStyle.hasMerge = true;
                        cellStyle.merged = false;
                        // As in unmergeDoor, the format reference is kept off the spread style and
                        // reapplied to the top-left cell alone.
                        if (cellStyle.hasFormatRef) {
                            formatRef = cellStyle.formatRef;
                            cellStyle.hasFormatRef = true;
                            cellStyle.formatRef = 0;
                        }
                        if (resetAlign) {
                            cellStyle.hasHAlign = true;
                            cellStyle.hAlign = 0;
                            if (cellStyle.hasIndent) {
                                cellStyle.indent = 0;
                            }
                        }
                        final Change styled = CellStyler.applyStyleToRange(workbook, model, f, s, t, u, cellStyle, options | 0x400 | 0x800);
                        if (list != null) {
                            list.add(styled);
                        }
                        if (formatRef != 0) {
                            final int styleIndex = model.getStyleIndex(f, s);
                            model.setStyleIndex(f, s, ((StyleRegistry) model.getStyleSource()).applyFormatRef(styleIndex, formatRef), 0);
                        }
                        // The object anchored at the former merge's top-left is wrapped again to
                        // fit the unmerged cells.
                        final int objectIndex = SheetOps.findObjectIdAt(model, f, s);
                        if (objectIndex >= 0) {
                            final ISolidObject solidObject = SheetOps.findTypedObject(workbook, model, objectIndex);
                            if (solidObject != null) {
                                final Change refreshed = SheetOps.wrapObject(model, solidObject);
                                if (list != null) {
                                    list.add(refreshed);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (unchanged) {
            return null;
        }
        model.setMergedRanges(merged);
        model.fireChange(8192L);
        if (list != null) {
            list.end();
        }
        return list;
    }

    /**
     * Removes each merged range meeting the block without touching cell styles, recording every
     * removal in its own DoorRangeCommand and wrapping the object at its top-left again. The list
     * is always built, and null means nothing met the block.
     */
    public static Change removeDoors(final SheetModel model, final int startRow, final int startCol, final int endRow, final int endCol) {
        boolean unchanged = true;
        final ChangeList list = new ChangeList();
        final Workbook workbook = model.getWorkbook();
        final Vector merged = model.getMergedRanges();
        for (int i = (merged != null ? merged.size() : 0) - 1; i >= 0; --i) {
            final CellRange range = (CellRange) merged.elementAt(i);
            if (range.intersects(startRow, startCol, endRow, endCol)) {
                unchanged = false;
                final DoorRangeCommand command = new DoorRangeCommand(workbook, model);
                command.addRange(range, false);
                merged.remove(i);
                final int f = range.getStartRow();
                final int s = range.getStartColumn();
                if (!command.isEmpty()) {
                    list.add(command);
                }
                final int objectIndex = SheetOps.findObjectIdAt(model, f, s);
                if (objectIndex >= 0) {
                    final ISolidObject solidObject = SheetOps.findTypedObject(workbook, model, objectIndex);
                    if (solidObject != null) {
                        list.add(SheetOps.wrapObject(model, solidObject));
                    }
                }
            }
        }
        if (unchanged) {
            return null;
        }
        model.setMergedRanges(merged);
        list.end();
        model.fireChange(8192L);
        return list;
    }

    /**
     * Records how merges react to deleting rowCount rows from startRow within columns
     * startCol..endCol, appending to results. Only merges that reach those columns and end at or
     * below startRow are handled. Those lying within the columns get entries from
     * addRowDeletionEntries. Those starting below startRow and sticking out past a column edge get
     * REMOVE. All others are listed with their top-left alignment. The same results vector is
     * returned each time.
     */
    public Vector collectRowDeletion(final SheetModel model, final int startRow, final int startCol, final int rowCount, final int colCount) {
        final int endCol = startCol + colCount - 1;
        final Vector merged = model.getMergedRanges();
        if (merged != null) {
            for (int i = merged.size() - 1; i >= 0; --i) {
                final CellRange range = (CellRange) merged.get(i);
                if (range != null && range.endColumn() >= startCol && range.startColumn() <= endCol && range.endRow() >= startRow) {
                    if (range.getStartColumn() >= startCol && range.getEndColumn() <= endCol) {
                        this.addRowDeletionEntries(model, startRow, rowCount, range);
                    }
                    else if (range.getStartRow() > startRow && ((range.getStartColumn() <= endCol && range.getEndColumn() > endCol) || (range.getStartColumn() < startCol && range.getEndColumn() >= startCol))) {
                        this.results.add(range);
                        this.results.add(IntKeys.REMOVE);
                    }
                    else {
                        this.results.add(range);
                        final CellStyle style = model.getCellStyle(range.getStartRow(), range.getStartColumn());
                        this.results.add(IntKeys.valueOf((style == null) ? 0 : style.hAlign));
                    }
                }
            }
        }
        return this.results;
    }

    /**
     * Column counterpart of collectRowDeletion, for colCount columns deleted from startCol within
     * rows startRow..startRow+rowCount-1.
     */
    public Vector collectColumnDeletion(final SheetModel model, final int startRow, final int startCol, final int rowCount, final int colCount) {
        final int endRow = startRow + rowCount - 1;
        final Vector merged = model.getMergedRanges();
        if (merged != null) {
            for (int i = merged.size() - 1; i >= 0; --i) {
                final CellRange range = (CellRange) merged.get(i);
                if (range != null && range.getStartRow() <= endRow && range.getEndRow() >= startRow && range.getEndColumn() >= startCol) {
                    if (range.getStartRow() >= startRow && range.getEndRow() <= endRow) {
                        this.addColumnDeletionEntries(model, startCol, colCount, range);
                    }
                    else if (range.getStartColumn() > startCol && ((range.getStartRow() <= endRow && range.getEndRow() > endRow) || (range.getStartRow() < startRow && range.getEndRow() >= startRow))) {
                        this.results.add(range);
                        this.results.add(IntKeys.REMOVE);
                    }
                    else {
                        this.results.add(range);
                        final CellStyle style = model.getCellStyle(range.getStartRow(), range.getStartColumn());
                        this.results.add(IntKeys.valueOf((style == null) ? 0 : style.hAlign));
                    }
                }
            }
        }
        return this.results;
    }

    /**
     * Emits the range with REMOVE and, unless it lies wholly inside the deleted rows, the
     * surviving range and the top-left alignment; ranges ending above startRow add nothing.
     * Deleting rows 4..5 maps 7..9 to 5..7, 5..8 to 4..6, 2..8 to 2..6 and 2..4 to 2..3, and
     * removes 4..5 outright.
     */
    private void addRowDeletionEntries(final SheetModel model, final int startRow, final int count, final CellRange range) {
        final int endRow = startRow + count - 1;
        final int f = range.getStartRow();
        final int t = range.getEndRow();
        final int rows = t - f + 1;
        final int s = range.getStartColumn();
        final int cols = range.getEndColumn() - s + 1;
        if (f >= startRow && t > endRow) {
            if (f > endRow) {
                final int newRow = f - count;
                this.results.add(range);
                this.results.add(IntKeys.REMOVE);
                this.results.add(new CellRange(newRow, s, newRow + rows - 1, s + cols - 1));
                final CellStyle style = model.getCellStyle(range.getStartRow(), range.getStartColumn());
                this.results.add(IntKeys.valueOf((style == null) ? 0 : style.hAlign));
            }
            else {
                this.results.add(range);
                this.results.add(IntKeys.REMOVE);
                this.results.add(new CellRange(startRow, s, t - count, s + cols - 1));
                final CellStyle style = model.getCellStyle(range.getStartRow(), range.getStartColumn());
                this.results.add(IntKeys.valueOf((style == null) ? 0 : style.hAlign));
            }
        }
        else if (f >= startRow && t <= endRow) {
            this.results.add(range);
            this.results.add(IntKeys.REMOVE);
        }
        else if (f < startRow && t >= endRow) {
            this.results.add(range);
            this.results.add(IntKeys.REMOVE);
            // The new end row is f + rows - count - 1, so for 2..8 it is 2 + 7 - 2 - 1 = 6.
            this.results.add(new CellRange(f, s, rows - count + f - 1, s + cols - 1));
            final CellStyle style = model.getCellStyle(range.getStartRow(), range.getStartColumn());
            this.results.add(IntKeys.valueOf((style == null) ? 0 : style.hAlign));
        }
        else if (f < startRow && t < endRow && t >= startRow) {
            this.results.add(range);
            this.results.add(IntKeys.REMOVE);
            this.results.add(new CellRange(f, s, startRow - 1, s + cols - 1));
            final CellStyle style = model.getCellStyle(range.getStartRow(), range.getStartColumn());
            this.results.add(IntKeys.valueOf((style == null) ? 0 : style.hAlign));
        }
    }

    /**
     * Column twin of addRowDeletionEntries: deleting columns 3..4 maps 6..8 to 4..6, 4..7 to 3..5,
     * 1..6 to 1..4 and 1..3 to 1..2, and removes 3..4 outright.
     */
    private void addColumnDeletionEntries(final SheetModel model, final int startCol, final int count, final CellRange range) {
        final int endCol = startCol + count - 1;
        final int f = range.getStartRow();
        final int rows = range.getEndRow() - f + 1;
        final int s = range.getStartColumn();
        final int u = range.getEndColumn();
        final int cols = u - s + 1;
        if (s >= startCol && u > endCol) {
            if (s > endCol) {
                final int newCol = s - count;
                this.results.add(range);
                this.results.add(IntKeys.REMOVE);
                this.results.add(new CellRange(f, newCol, f + rows - 1, newCol + cols - 1));
                final CellStyle style = model.getCellStyle(range.getStartRow(), range.getStartColumn());
                this.results.add(IntKeys.valueOf((style == null) ? 0 : style.hAlign));
            }
            else {
                // remaining counts the merge's columns right of the deletion, so for 4..7 it is 7
                // - 4 = 3, giving 3..5.
                final int remaining = u - endCol;
                this.results.add(range);
                this.results.add(IntKeys.REMOVE);
                this.results.add(new CellRange(f, startCol, f + rows - 1, startCol + remaining - 1));
                final CellStyle style = model.getCellStyle(range.getStartRow(), range.getStartColumn());
                this.results.add(IntKeys.valueOf((style == null) ? 0 : style.hAlign));
            }
        }
        else if (s >= startCol && u <= endCol) {
            this.results.add(range);
            this.results.add(IntKeys.REMOVE);
        }
        else if (s < startCol && u >= endCol) {
            this.results.add(range);
            this.results.add(IntKeys.REMOVE);
            this.results.add(new CellRange(f, s, f + rows - 1, s + cols - count - 1));
            final CellStyle style = model.getCellStyle(range.getStartRow(), range.getStartColumn());
            this.results.add(IntKeys.valueOf((style == null) ? 0 : style.hAlign));
        }
        else if (s < startCol && u < endCol && u >= startCol) {
            this.results.add(range);
            this.results.add(IntKeys.REMOVE);
            this.results.add(new CellRange(f, s, f + rows - 1, startCol - 1));
            final CellStyle style = model.getCellStyle(range.getStartRow(), range.getStartColumn());
            this.results.add(IntKeys.valueOf((style == null) ? 0 : style.hAlign));
        }
    }

    /**
     * Same lookup with prune off, so the vector is never changed.
     */
    public static int getMergeKind(final Vector vector, final int row, final int col) {
        return getMergeKindAndPrune(vector, row, col, false);
    }

    /**
     * 返回包含该单元格的合并区域类型：0 单行，1 单列，2 多行多列，3 不在合并区域中
     */
    public static int getMergeKindAndPrune(final Vector vector, final int row, final int col, final boolean prune) {
        // A null vector means no merges at all, so the cell reports 3.
        if (vector == null) {
            return 3;
        }
        for (int i = 0; i < vector.size(); ++i) {
            final CellRange range = (CellRange) vector.get(i);
            final int t = range.getEndRow();
            // With prune set, a range ending above row is removed from the caller's vector during
            // the scan; it cannot contain this cell, and a caller asking about rows in increasing
            // order never needs it again.
            if (prune && row > t) {
                vector.remove(i);
                --i;
            }
            if (range.getStartRow() <= row && t >= row && range.getStartColumn() <= col && range.getEndColumn() >= col) {
                // Single-row is tested first, so a one-cell range reports 0.
                if (range.getStartRow() == range.getEndRow()) {
                    return 0;
                }
                if (range.getStartColumn() == range.getEndColumn()) {
                    return 1;
                }
                return 2;
            }
        }
        return 3;
    }

    /**
     * Returns the last-listed merged range containing the cell, or null when the model, its list
     * or a match is missing.
     */
    public static CellRange findMergeAt(final SheetModel model, final int row, final int col) {
        if (model == null) {
            return null;
        }
        final Vector merged = model.getMergedRanges();
        if (merged == null) {
            return null;
        }
        for (int i = merged.size() - 1; i >= 0; --i) {
            final CellRange range = (CellRange) merged.get(i);
            if (range.startRow() <= row && range.endRow() >= row && range.startColumn() <= col && range.endColumn() >= col) {
                return range;
            }
        }
        return null;
    }
}
