package app.print.action;

import app.sheet.core.formula.FormulaRange;
import app.sheet.recalc.RangeTracker;
import app.sheet.edit.CellInfo;
import app.sheet.edit.DoorCache;
import app.sheet.edit.RefShifter;
import app.sheet.edit.SheetRanges;

import app.model.sheet.Workbook;

import emo.doors.CellRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Undoable edit that moves the stored cell ranges and door ranges of several
 * sheets by the given rectangular ranges. The adjusted state is applied when
 * the action is created; undo writes the original state back and redo
 * applies the adjusted state again.
 */
public class BorderRangeAction extends emo.doors.undo.UndoableEdit {

    /** Ranges of each sheet before the shift. */
    private ArrayList<FormulaRange>[] originalBorders;

    /** Door ranges of each sheet before the shift. */
    private ArrayList<CellInfo>[] originalRanges;

    /** Ranges of each sheet after the shift. */
    private ArrayList<FormulaRange>[] adjustedBorders;

    /** Door ranges of each sheet after the shift. */
    private ArrayList<CellInfo>[] adjustedRanges;

    /** Cell ranges that cause the shift. */
    private Vector ranges;

    /** Indices of the sheets whose ranges are shifted. */
    private int[] indices;

    /** Owning workbook. */
    private Workbook context;

    /** Listener notified on undo, may be null. */
    private RefShifter listener;

    /** Number of sheets in {@link #indices}. */
    private int count;

    /**
     * Shift mode. <ul><li>0 = rows</li>
     * <li>1 = columns</li> <li>2 = rows or columns, limited to the span
     * of the shifting ranges</li></ul>
     */
    private int mode;

    /** Value passed on when the range maps are written to the sheets. */
    private int borderWidth;

    /** If <tt>true</tt> ranges move by the full size of the shifting ranges
     * (towards higher indices); otherwise they move back. */
    private boolean descending;

    /**
     * Indicates the shift only applies inside the span of the shifting ranges.
     */
    private boolean partialRange;

    /** Indicates the shift pushes the affected range beyond the sheet limit. */
    private boolean overflow;

    /** Indicates a row shift (<tt>true</tt>) versus a column shift
     * (<tt>false</tt>). */
    private boolean horizontal;

    /**
     * Creates a new range shift action that applies the requested change
     * immediately.
     *
     * @param dc the owning workbook
     * @param sheetIndices sheet indices whose ranges are shifted
     * @param refs cell ranges that cause the shift
     * @param partialRange if <tt>true</tt>, the shift is limited to the span
     * of the shifting ranges
     * @param descending if <tt>true</tt>, ranges move towards higher indices
     * @param horizontal if <tt>true</tt>, rows are shifted; otherwise columns
     */
    public BorderRangeAction(Workbook dc, int[] sheetIndices, Vector refs,
            boolean partialRange, boolean descending,
            boolean horizontal) {
        // Delegates with a borderWidth of 1 and no listener, so undo through this constructor
        // never calls setModified.
        this(dc, sheetIndices, refs, partialRange, descending,
                horizontal, 1, null);
    }

    /**
     * Creates a new range shift action that applies the requested
     * modification immediately.
     *
     * @param dc the owning workbook
     * @param sheetIndices sheet indices whose ranges are shifted
     * @param refs cell ranges that cause the shift
     * @param partialRange if <tt>true</tt>, the shift is limited to the span
     * of the shifting ranges
     * @param descending if <tt>true</tt>, ranges move towards higher indices
     * @param horizontal if <tt>true</tt>, rows are shifted; otherwise columns
     * @param borderWidth value passed on when the range maps are written
     * @param listener listener notified on undo, may be null
     */
    public BorderRangeAction(Workbook dc, int[] sheetIndices, Vector refs,
            boolean partialRange, boolean descending, boolean horizontal,
            int borderWidth, RefShifter listener) {
        context = dc;
        indices = sheetIndices;
        this.partialRange = partialRange;
        this.descending = descending;
        this.horizontal = horizontal;
        // Vector.clone copies only the list. The CellRange elements are shared with the caller, so
        // adding or removing entries in refs does not change the shift, but editing a shared range
        // would.
        ranges = (Vector) refs.clone();
        this.borderWidth = borderWidth;
        this.listener = listener;

        // The four state arrays run in parallel with indices: slot idx belongs to sheet
        // indices[idx].
        count = indices.length;
        originalBorders = new ArrayList[count];
        originalRanges = new ArrayList[count];
        adjustedBorders = new ArrayList[count];
        adjustedRanges = new ArrayList[count];

        // Determine mode based on arguments.
        if (partialRange) {
            // partialRange takes precedence. In mode 2, horizontal only chooses between shifting
            // rows and shifting columns.
            mode = 2;
        } else if (horizontal) {
            mode = 0;
        } else {
            mode = 1;
        }

        // Build the original and the shifted lists
        buildLists();

        // Apply the shifted state
        applyBorderLists(adjustedBorders, adjustedBorders);
        // The shifted lists are computed once in buildLists. Redo writes exactly these same lists
        // again.
        pushLists(adjustedBorders, adjustedRanges, this.borderWidth);

        // The sheets are marked only after the shifted state is written. switchState clears the
        // mark before restoring and sets it again after redo writes.
        for (int idx = count - 1; idx >= 0; idx--) {
            RangeTracker.markSheet(context.getOwner().getAppContext(),
                    context.getName(), indices[idx], true);
        }
    }

    @Override
    public boolean undo() {
        // The result of super.undo is ignored, so the original state is always written back and
        // true is returned.
        super.undo();

        // Restore the original state
        switchState(true);

        // listener is null when the six-argument constructor is used.
        if (listener != null) {
            listener.setModified(true);
        }

        return true;
    }

    @Override
    public boolean redo() {
        // As in undo, the result of super.redo is ignored.
        super.redo();

        // Apply the shifted state again
        switchState(false);

        return true;
    }

    /**
     * Writes either the original state (<tt>true</tt>) or the shifted state
     * (<tt>false</tt>) to the sheets.
     *
     * @param capture <tt>true</tt> to restore the original state
     */
    private void switchState(boolean capture) {
        // The order mirrors the constructor. On restore the sheets are unmarked first; on redo
        // they are marked only after both lists are written.
        if (capture) {
            for (int idx = count - 1; idx >= 0; idx--) {
                RangeTracker.markSheet(context.getOwner().getAppContext(),
                        context.getName(), indices[idx], false);
            }

            // Write the original lists back to the sheets
            applyBorderLists(adjustedBorders, originalBorders);
            // A null slot in originalBorders or originalRanges leaves that sheet's map as it is.
            pushLists(originalBorders, originalRanges, borderWidth);
        } else {
            // Write the shifted lists to the sheets
            applyBorderLists(adjustedBorders, adjustedBorders);
            pushLists(adjustedBorders, adjustedRanges, borderWidth);
            for (int idx = count - 1; idx >= 0; idx--) {
                RangeTracker.markSheet(context.getOwner().getAppContext(),
                        context.getName(), indices[idx], true);
            }
        }
    }

    // ----------------------------------------------------------------------
    // Methods for writing the lists to the sheets
    // ----------------------------------------------------------------------

    /**
     * Writes the ranges of {@code borderList} to the sheets, each one with the
     * reference text built from the matching entry of {@code exceptList}.
     *
     * @param borderList lists whose ranges are written
     * @param exceptList lists whose entries give the reference text
     */
    @SuppressWarnings("unchecked")
    private void applyBorderLists(ArrayList<FormulaRange>[] borderList,
            ArrayList<FormulaRange>[] exceptList) {
        // The same name is passed for every sheet; sheets are told apart only by indices.
        String sheetName = context.getName();
        int aliasIndex;
        ArrayList newList, origList;

        // Process each list in turn
        for (int idx = count - 1; idx >= 0; idx--) {
            aliasIndex = indices[idx];
            newList = borderList[idx];
            if (newList != null) {
                origList = exceptList[idx];
                // origList is read at the same position as newList. This works because
                // adjustBorders keeps the size and order of the list it copies.
                for (int pos = newList.size() - 1; pos >= 0; pos -= 1) {
                    FormulaRange origRange =
                            (FormulaRange) origList.get(pos);
                    // The reference text comes from the cell fields of the exceptList entry, while
                    // the rectangle comes from the borderList entry.
                    String ea = SheetRanges.formatTableRef(
                            origRange.getType(), origRange.getCellRow(),
                            origRange.getCellColumn(),
                            origRange.getSecondCellRow(),
                            origRange.getSecondCellColumn());
                    FormulaRange range =
                            (FormulaRange) newList.get(pos);
                    SheetRanges.setCellStyles(
                            context.getOwner().getAppContext(), sheetName,
                            aliasIndex, range.getStartRow(),
                            range.getStartColumn(),
                            range.getEndRow(), range.getEndColumn(), ea);
                }
            }
        }
    }

    /**
     * Builds a map of the given entries keyed by their position text.
     *
     * @param list collection to enumerate
     * @param borderData <tt>true</tt> if the entries are {@link FormulaRange}s;
     * if <tt>false</tt>, they are {@link CellInfo}s
     *
     * @return map of the entries
     */
    @SuppressWarnings("unchecked")
    private static HashMap indexByKey(ArrayList list, boolean borderData) {
        // An empty list gives an empty map.
        int c = list.size();
        HashMap map = new HashMap(c);
        String key;
        Object item;
        // Iteration runs backwards, so on duplicate keys the entry nearest the front of the list
        // is the one kept.
        for (c -= 1; c >= 0; c -= 1) {
            item = list.get(c);
            if (borderData) {
                FormulaRange range = (FormulaRange) item;
                key = SheetRanges.makeCellKey(
                        range.getSheetName(), range.getSheetIndex(),
                        range.getStartRow(), range.getStartColumn());
            } else {
                CellInfo range = (CellInfo) item;
                // For door entries, getRow holds the sheet index and getLeft/getTop hold the start
                // row and column, as filled in buildLists.
                key = DoorCache.makeKey(
                        range.getRow(), range.getLeft(), range.getTop());
            }
            map.put(key, item);
        }
        return map;
    }

    /**
     * Replaces the range maps and door maps of the sheets with the given
     * lists. Null lists are skipped.
     *
     * @param borderList lists of ranges to write
     * @param doorList lists of door ranges to write
     * @param borderWidth value passed on with the maps
     */
    @SuppressWarnings("unchecked")
    private void pushLists(ArrayList<FormulaRange>[] borderList,
            ArrayList<CellInfo>[] doorList,
            int borderWidth) {
        String sheetName = context.getName();

        // Process each range/door list pair in turn.
        int alIndex;
        ArrayList newList;
        for (int idx = count - 1; idx >= 0; idx -= 1) {
            alIndex = indices[idx];
            newList = borderList[idx];
            // The range list and the door list are checked separately. A sheet can have ranges but
            // no doors, or the reverse.
            if (newList != null) {
                SheetRanges.applyCellsWithFlags(
                        context.getOwner().getAppContext(), sheetName, alIndex,
                        indexByKey(newList, true), borderWidth);
            }

            newList = doorList[idx];
            if (newList != null) {
                DoorCache.saveDoorMap(
                        context.getOwner().getAppContext(), sheetName, context.getSheetById(alIndex).getIndex(),
                        indexByKey(newList, false), borderWidth);
            }
        }
    }

    /**
     * Reads the ranges and door ranges of every sheet and builds the original
     * lists together with the shifted copies. A sheet without data gets
     * <tt>null</tt> entries.
     */
    @SuppressWarnings("unchecked")
    private void buildLists() {
        int[] crs, refRC;
        ArrayList uList, doorList;
        Object[] doorRCs;
        FormulaRange bookRange;

        // Remember the workbook name
        String sheetName = context.getName();

        // Process all sheets in the selection
        for (int idx = count - 1; idx >= 0; idx -= 1) {
            int al = indices[idx];

            // Load the range ids of this sheet
            crs = context.getAttribute(al, 210, 14);
            // Without range ids both range slots stay null, and the sheet's range map is not
            // rewritten.
            if (crs != null) {
                uList = new ArrayList(3);
                for (int idx_ = 0; idx_ < crs.length; idx_++) {
                    // Only the first attribute value is used. It must hold at least nine ints, in
                    // the order read below.
                    refRC = (int[]) context.getAttributes(al, crs[idx_])[0];

                    // Each entry holds nine values
                    bookRange = new FormulaRange();
                    bookRange.setSheetName(sheetName);
                    bookRange.setSheetIndex(al);
                    bookRange.setType(refRC[0]);
                    bookRange.setStartRow(refRC[1]);
                    bookRange.setStartColumn(refRC[2]);
                    bookRange.setEndRow(refRC[3]);
                    bookRange.setEndColumn(refRC[4]);
                    bookRange.setCellRow(refRC[5]);
                    bookRange.setCellColumn(refRC[6]);
                    bookRange.setSecondCellRow(refRC[7]);
                    bookRange.setSecondCellColumn(refRC[8]);
                    uList.add(bookRange);
                }
                // The original list is kept unchanged, because adjustBorders works on clones.
                originalBorders[idx] = uList;

                // Shift a copy of the ranges
                adjustedBorders[idx] = adjustBorders(uList);
            } else {
                originalBorders[idx] = null;
                adjustedBorders[idx] = null;
            }

            // Load the door ranges of this sheet, kept by its index (indices holds the sheets' ids)
            int at = context.getSheetById(al).getIndex();
            doorRCs = context.getAttributes(at, 213);
            // A null or empty attribute array leaves both door slots null.
            if (doorRCs == null || doorRCs.length == 0) {
                originalRanges[idx] = null;
                adjustedRanges[idx] = null;
            } else {
                doorList = new ArrayList(3);
                // The loop bound is the sheet's count for 213, not doorRCs.length. That count must
                // not exceed the array length.
                int c = context.getAttributeStore(at).getCount(213);
                for (int idx_ = 0; idx_ < c; idx_++) {
                    Object d_ = doorRCs[idx_];
                    // Null slots are skipped, so the door list can be shorter than the count.
                    if (d_ == null) {
                        continue;
                    }

                    CellRange range = (CellRange) d_;
                    CellInfo ci = new CellInfo();
                    ci.setText(sheetName);
                    // CellInfo fields are reused here. row holds the sheet index, left/top hold
                    // the start row/column, and right/bottom hold the end row/column.
                    ci.setRow(at);
                    ci.setLeft(range.getStartRow());
                    ci.setTop(range.getStartColumn());
                    ci.setRight(range.getEndRow());
                    ci.setBottom(range.getEndColumn());
                    doorList.add(ci);
                }
                originalRanges[idx] = doorList;
                adjustedRanges[idx] = adjustRanges(doorList);
            }
        }
    }

    /**
     * Returns shifted copies of the given ranges.
     *
     * @param origList list of original ranges
     * @return list of shifted ranges
     */
    private ArrayList adjustBorders(ArrayList origList) {
        FormulaRange range;
        CellRange cellRange;
        int startRow, startCol, endRow, endCol;
        int type, row, col;
        ArrayList newList;
        int c = origList.size();
        int newRow = 0;
        int newCol = 0;

        newList = new ArrayList(c);
        for (int idx = 0; idx < c; idx += 1) {
            // Work on a copy of the original entry
            range = (FormulaRange) ((FormulaRange) origList.get(idx)).clone();

            // Shift the first cell
            type = range.getType();
            row = range.getCellRow();
            col = range.getCellColumn();
            // A single cell is shifted as a 1x1 range. It moves by the same amount as a range
            // starting there, and it gets -1 on overflow.
            cellRange = new CellRange(row, col, row, col);
            clipRange(cellRange);
            newRow = cellRange.getStartRow();
            newCol = cellRange.getStartColumn();
            range.setCellRow(newRow);
            range.setCellColumn(newCol);

            // Shift the second cell, if any
            if (type == 2) {
                row = range.getSecondCellRow();
                col = range.getSecondCellColumn();
                cellRange = new CellRange(row, col, row, col);
                clipRange(cellRange);
                newRow = cellRange.getStartRow();
                newCol = cellRange.getStartColumn();
                range.setSecondCellRow(newRow);
                range.setSecondCellColumn(newCol);
            }

            // Shift the rectangle
            startRow = range.getStartRow();
            startCol = range.getStartColumn();
            endRow = range.getEndRow();
            endCol = range.getEndColumn();

            // Each clipRange call resets overflow. The first cell, the second cell and the
            // rectangle are therefore judged independently: one can be cleared while another
            // moves.
            cellRange = new CellRange(startRow, startCol, endRow, endCol);
            clipRange(cellRange);
            range.setStartRow(cellRange.getStartRow());
            range.setStartColumn(cellRange.getStartColumn());
            range.setEndRow(cellRange.getEndRow());
            range.setEndColumn(cellRange.getEndColumn());

            newList.add(range);
        }

        return newList;
    }

    /**
     * Returns shifted copies of the given door ranges.
     *
     * @param origList list of original door ranges
     * @return list of shifted door ranges
     */
    private ArrayList adjustRanges(ArrayList origList) {
        CellRange cellRange;
        int c = origList.size();

        ArrayList newList = new ArrayList(c);
        for (int idx = 0; idx < c; idx += 1) {
            // Work on a copy of the original entry
            CellInfo info = (CellInfo) ((CellInfo) origList.get(idx)).clone();

            int left = info.getLeft();
            int top = info.getTop();
            int right = info.getRight();
            int bottom = info.getBottom();
            // Argument order is start row, start column, end row, end column, matching how
            // buildLists filled left, top, right and bottom.
            cellRange = new CellRange(left, top, right, bottom);
            clipRange(cellRange);
            info.setLeft(cellRange.getStartRow());
            info.setTop(cellRange.getStartColumn());
            info.setRight(cellRange.getEndRow());
            info.setBottom(cellRange.getEndColumn());

            newList.add(info);
        }

        return newList;
    }

    /**
     * Shifts the specified cell range according to the current mode. A range
     * pushed beyond the sheet limit gets -1 bounds; ranges spanning all rows
     * (or columns) in the shift direction stay unchanged.
     *
     * @param block target cell range to modify
     */
    private void clipRange(CellRange block) {
        int disp;
        int startRow = block.getStartRow();
        int startCol = block.getStartColumn();
        int endRow = block.getEndRow();
        int endCol = block.getEndColumn();
        // A range already set to -1 by an earlier overflow is left untouched.
        if (startRow < 0 || startCol < 0) {
            return;
        }

        // overflow is reset per call; countOverlap sets it while counting.
        this.overflow = false;
        switch (mode) {
            case 0: // rows
                // Ranges covering all rows are not moved
                if (startRow == 0 && endRow == 1048575) {
                    return;
                }

                // The start moves by the displacement computed for the start row, the end by
                // that computed for the end row. For example, disp -3 turns rows 6-8 into 3-5.
                disp = countOverlap(block, true);
                if (overflow) {
                    // On overflow both row bounds become -1, while the columns keep their values.
                    block.setStartRow(-1);
                    block.setEndRow(-1);
                    break;
                } else {
                    block.setStartRow(startRow + disp);
                    block.setEndRow(endRow + countOverlap(block, false));
                }

                break;

            case 1: // columns
                // 16383 is used as the last column index, so a range spanning every column keeps
                // its position.
                if (startCol == 0 && endCol == 16383) {
                    return;
                }

                disp = countOverlap(block, true);
                if (overflow) {
                    block.setStartColumn(-1);
                    block.setEndColumn(-1);
                    break;
                } else {
                    block.setStartColumn(startCol + disp);
                    block.setEndColumn(endCol + countOverlap(block, false));
                }

                break;

            case 2: // rows or columns within the span of the ranges
                // In mode 2 the displacement is computed before the full-span check. On overflow
                // the row bounds are set to -1.
                disp = countOverlap(block, true);
                if (overflow) {
                    block.setStartRow(-1);
                    block.setEndRow(-1);
                } else if (horizontal) {
                    if (startRow == 0 && endRow == 1048575) {
                        return;
                    }
                    block.setStartRow(startRow + disp);
                    block.setEndRow(endRow + countOverlap(block, false));
                } else {
                    if (startCol == 0 && endCol == 16383) {
                        return;
                    }
                    block.setStartColumn(startCol + disp);
                    block.setEndColumn(endCol + countOverlap(block, false));
                }
                break;
        }
    }

    /**
     * Calculates the shift of the specified cell range based on the operation
     * mode.
     *
     * @param block target cell range
     * @param topLeft true to use top-left corner for comparison, false to use
     * bottom-right corner
     * @return shift value with appropriate sign
     */
    private int countOverlap(CellRange block, boolean topLeft) {
        // The helpers return a non-negative count. The sign is applied here: positive when
        // descending, negated otherwise.
        int disp = 0;
        switch (mode) {
            case 0: // rows
                disp = countVerticalOverlap(block, topLeft);
                break;
            case 1: // columns
                disp = countHorizontalOverlap(block, topLeft);
                break;
            case 2: // within the span of the ranges
                if (horizontal) {
                    disp = countWithinColumns(block, topLeft);
                } else {
                    disp = countWithinRows(block, topLeft);
                }
                break;
        }
        if (!descending) {
            return -disp;
        } else {
            return disp;
        }
    }

    /**
     * Calculates the row shift of the specified cell range.
     *
     * @param block target cell range
     * @param topLeft true to use top-left corner for comparison, false to use
     * bottom-right corner
     * @return number of rows to shift by
     */
    private int countVerticalOverlap(CellRange block, boolean topLeft) {
        int pivot;
        pivot = topLeft ? block.getStartRow() : block.getEndRow();

        int disp = 0;
        int crange = ranges.size();
        // Example with shifting ranges at rows 2-4 and 10-10 and a pivot of 5: only 2-4 starts at
        // or before 5, so disp is 3 and the row moves to 8.
        if (descending) {
            // Add the full height of every range at or above the pivot
            for (int idx = 0; idx < crange; idx += 1) {
                CellRange cr = (CellRange) ranges.elementAt(idx);
                if (pivot >= cr.getStartRow()) {
                    disp += cr.getEndRow() - cr.getStartRow() + 1;
                }
            }
            // Overflow is set once the moved pivot passes the last row. For example, pivot 1048570
            // with 10 rows added gives 1048580.
            if (pivot + disp > 1048575) {
                overflow = true;
            }
        } else if (topLeft) {
            // Example with rows 2-4 removed. A block at rows 6-8 gets 3 and moves to 3-5. A block
            // starting at row 3 and ending after row 4 gets 3-2 = 1. A block ending at or before
            // row 4 overflows.
            for (int idx = 0; idx < crange; idx += 1) {
                CellRange cr = (CellRange) ranges.elementAt(idx);
                if (pivot >= cr.getStartRow()) {
                    if (block.getEndRow() <= cr.getEndRow()) {
                        // The block lies inside a removed range
                        overflow = true;
                    } else {
                        if (pivot > cr.getEndRow()) {
                            disp += cr.getEndRow() - cr.getStartRow() + 1;
                        } else {
                            disp += pivot - cr.getStartRow();
                        }
                    }
                }
            }
        } else {
            // With the bottom-right pivot, a pivot inside a range counts that range's rows up to
            // and including the pivot. For example, pivot 3 inside rows 2-4 gives 2.
            for (int idx = 0; idx < crange; idx += 1) {
                CellRange cr = (CellRange) ranges.elementAt(idx);
                if (pivot >= cr.getStartRow()) {
                    if (pivot > cr.getEndRow()) {
                        disp += cr.getEndRow() - cr.getStartRow() + 1;
                    } else {
                        disp += pivot - cr.getStartRow() + 1;
                    }
                }
            }
        }

        return disp;
    }

    /**
     * Calculates the column shift of the specified cell range.
     *
     * @param block target cell range
     * @param topLeft true to use top-left corner for comparison, false to use
     * bottom-right corner
     * @return number of columns to shift by
     */
    private int countHorizontalOverlap(CellRange block, boolean topLeft) {
        int pivot;
        pivot = topLeft ? block.getStartColumn() : block.getEndColumn();
        int disp = 0;
        int crange = ranges.size();
        // Same rules as countVerticalOverlap, applied to columns with 16383 as the last index.
        if (descending) {
            for (int idx = 0; idx < crange; idx += 1) {
                CellRange cr = (CellRange) ranges.elementAt(idx);
                if (pivot >= cr.getStartColumn()) {
                    disp += cr.getEndColumn() - cr.getStartColumn() + 1;
                }
            }
            if (pivot + disp > 16383) {
                overflow = true;
            }
        } else if (topLeft) {
            for (int idx = 0; idx < crange; idx += 1) {
                CellRange cr = (CellRange) ranges.elementAt(idx);
                if (pivot >= cr.getStartColumn()) {
                    if (block.getEndColumn() <= cr.getEndColumn()) {
                        // The block lies inside a removed range
                        overflow = true;
                    } else {
                        if (pivot > cr.getEndColumn()) {
                            disp += cr.getEndColumn() - cr.getStartColumn() + 1;
                        } else {
                            disp += pivot - cr.getStartColumn();
                        }
                    }
                }
            }
        } else {
            for (int idx = 0; idx < crange; idx += 1) {
                CellRange cr = (CellRange) ranges.elementAt(idx);
                if (pivot >= cr.getStartColumn()) {
                    if (pivot > cr.getEndColumn()) {
                        disp += cr.getEndColumn() - cr.getStartColumn() + 1;
                    } else {
                        disp += pivot - cr.getStartColumn() + 1;
                    }
                }
            }
        }

        return disp;
    }

    /**
     * Calculates the row shift of the specified cell range, counting only
     * ranges whose columns enclose the block.
     *
     * @param block target cell range
     * @param topLeft true to use top-left corner for comparison, false to use
     * bottom-right corner
     * @return number of rows to shift by
     */
    private int countWithinColumns(CellRange block, boolean topLeft) {
        int pivot;
        pivot = topLeft ? block.getStartRow() : block.getEndRow();
        int disp = 0;
        int crange = ranges.size();
        if (descending) {
            for (int idx = 0; idx < crange; idx += 1) {
                CellRange cr = (CellRange) ranges.elementAt(idx);
                // A range counts only when its columns enclose the block's columns. For example, a
                // range over columns 0-5 does not move a block spanning columns 4-7.
                if (pivot >= cr.getStartRow()
                        && block.getStartColumn() >= cr.getStartColumn()
                        && block.getEndColumn() <= cr.getEndColumn()) {
                    disp += cr.getEndRow() - cr.getStartRow() + 1;
                }
            }
            // Same overflow test as the plain row case, against the last row index.
            if (pivot + disp > 1048575) {
                overflow = true;
            }
        } else if (topLeft) {
            for (int idx = 0; idx < crange; idx += 1) {
                CellRange cr = (CellRange) ranges.elementAt(idx);
                if (pivot >= cr.getStartRow()
                        && block.getStartColumn() >= cr.getStartColumn()
                        && block.getEndColumn() <= cr.getEndColumn()) {
                    if (block.getEndRow() <= cr.getEndRow()) {
                        // The block lies inside a removed range
                        overflow = true;
                    } else {
                        if (pivot > cr.getEndRow()) {
                            disp += cr.getEndRow() - cr.getStartRow() + 1;
                        } else {
                            disp += pivot - cr.getStartRow();
                        }
                    }
                }
            }
        } else {
            for (int idx = 0; idx < crange; idx += 1) {
                CellRange cr = (CellRange) ranges.elementAt(idx);
                if (pivot >= cr.getStartRow()
                        && block.getStartColumn() >= cr.getStartColumn()
                        && block.getEndColumn() <= cr.getEndColumn()) {
                    if (pivot > cr.getEndRow()) {
                        disp += cr.getEndRow() - cr.getStartRow() + 1;
                    } else {
                        disp += pivot - cr.getStartRow() + 1;
                    }
                }
            }
        }
        return disp;
    }

    /**
     * Calculates the column shift of the specified cell range, counting only
     * ranges whose rows enclose the block.
     *
     * @param block target cell range
     * @param topLeft true to use top-left corner for comparison, false to use
     * bottom-right corner
     * @return number of columns to shift by
     */
    private int countWithinRows(CellRange block, boolean topLeft) {
        int pivot;
        pivot = topLeft ? block.getStartColumn() : block.getEndColumn();
        int disp = 0;
        int crange = ranges.size();
        if (descending) {
            for (int idx = 0; idx < crange; idx += 1) {
                CellRange cr = (CellRange) ranges.elementAt(idx);
                // Mirror of countWithinColumns: a range counts only when its rows enclose the
                // block's rows, and the shift is in columns.
                if (pivot >= cr.getStartColumn()
                        && block.getStartRow() >= cr.getStartRow()
                        && block.getEndRow() <= cr.getEndRow()) {
                    disp += cr.getEndColumn() - cr.getStartColumn() + 1;
                }
            }
            if (pivot + disp > 16383) {
                overflow = true;
            }
        } else if (topLeft) {
            for (int idx = 0; idx < crange; idx += 1) {
                CellRange cr = (CellRange) ranges.elementAt(idx);
                if (pivot >= cr.getStartColumn()
                        && block.getStartRow() >= cr.getStartRow()
                        && block.getEndRow() <= cr.getEndRow()) {
                    if (block.getEndColumn() <= cr.getEndColumn()) {
                        // The block lies inside a removed range
                        overflow = true;
                    } else {
                        if (pivot > cr.getEndColumn()) {
                            disp += cr.getEndColumn() - cr.getStartColumn() + 1;
                        } else {
                            disp += pivot - cr.getStartColumn();
                        }
                    }
                }
            }
        } else {
            for (int idx = 0; idx < crange; idx += 1) {
                CellRange cr = (CellRange) ranges.elementAt(idx);
                if (pivot >= cr.getStartColumn()
                        && block.getStartRow() >= cr.getStartRow()
                        && block.getEndRow() <= cr.getEndRow()) {
                    if (pivot > cr.getEndColumn()) {
                        disp += cr.getEndColumn() - cr.getStartColumn() + 1;
                    } else {
                        disp += pivot - cr.getStartColumn() + 1;
                    }
                }
            }
        }

        return disp;
    }
}
