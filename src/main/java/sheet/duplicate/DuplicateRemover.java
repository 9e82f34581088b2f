/*
 * Finds rows that repeat within a selected sheet range and then either packs the remaining rows
 * upward as one posted edit or writes each repeated group's first row and count onto a new sheet.
 * Construction with a workbook resolves the range, expanding it to the surrounding data region or
 * merged block where needed, detects a header row, gathers column titles and opens a FillTask
 * dialog with this object as its RegionData. findDuplicates groups the block-start rows column by
 * column through collectGroup, which shares the uniqueRows and otherRows lists across passes. The
 * static stride, set by hasSizeConflict, makes each merged block of rows count as one row.
 */
package sheet.duplicate;

import app.calc.cell.FormulaCell;
import emo.doors.CellData;
import app.model.sheet.ChartCellContent;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.edit.data.prompt.RegionPrompt;
import app.formula2.ReferenceInput;
import app.sheet.recalc.RecalcEngine;
import app.formula.FormulaRefUtil;
import app.input.SheetView;
import app.hyperlink.LinkUtil;
import app.sheet.edit.DoorManager;
import app.clip.paste.PasteHandler;
import app.conditional.PictureInserter;
import app.sheet.pivot.layout.SheetHitUtil;
import app.shape.SheetTableView;
import app.ui.pagenav.OutlineHelper;
import app.style.CellStyle;
import app.cell.ChartValue;
import app.style.IndexList;
import app.ss.util.EmbedSSUtil;
import app.ss.util.IntKeys;
import app.ss.util.ObjectCellPool;
import app.ss.util.SortComparator;
import app.ss.util.ValueUtil;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.doors.value.CellValue;
import app.model.sheet.StyleTable;
import emo.ss1.command.ConversionCommand;
import emo.sheet.layout.CellArrayUtil;
import emo.sheet.layout.CellStyler;
import emo.sheet.layout.CriteriaHelper;
import emo.system.MessageBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class DuplicateRemover implements RegionData {
    final int MODE_SINGLE = 1;
    final int MODE_PAIR = 2;
    final int MODE_TRIPLE = 3;
    final int MODE_QUAD = 4;
    final int MODE_QUINT = 5;
    /**
     * One flag per title column; findDuplicates groups rows only by the columns whose flag is 1,
     * taken in array order. initTitles sets every flag to 1, and setGroupFlags can replace the
     * array, in which case columnIndexes needs at least as many entries because both are read by
     * the same position.
     */
    private int[] groupFlags;
    /**
     * Set by checkBlankColumns as soon as any single listed cell in the range is empty, not only
     * when a whole column is empty; read through isBlankColumns.
     */
    private boolean hasBlankColumns;
    /**
     * Height of the header block, and also the number of rows the selection start moves when the
     * header is skipped. adjustRange resets it to 1 and tryMerge raises it to the height of a
     * merged range covering the first row; applyRange sets it to 0 when the header lies just above
     * the selection, so the start does not move.
     */
    private int step = 1;
    /**
     * Passed to collectGroup as includeBlanks, so true makes empty cells a comparable value of
     * their own instead of sending their rows to otherRows; it also changes how the removal
     * message counts the empty rows below the data.
     */
    public boolean withHeader;
    public CellRange selection;
    /**
     * True when the range is exactly one header block tall; applyRange then clears reversed so
     * that the only block is not skipped.
     */
    private boolean atStep;
    /**
     * True when the first block was judged a header and skipped; writeResultSheet then labels its
     * columns with titles rather than columnNames, and toggleReverse moves the start row by step
     * whenever this flips.
     */
    private boolean reversed;
    /**
     * Header-row text for each column, or a parenthesised generated label when the header cell is
     * empty; built by initTitles.
     */
    private String[] titles;
    private String[] columnNames;
    /**
     * Sheet column of each title entry; merged header cells collapse to their first column, so
     * neighbouring entries may differ by more than one.
     */
    private int[] columnIndexes;
    // Row count of the merged blocks found inside the selection.
    private static int stride = 1;

    /**
     * Leaves selection, groupFlags and columnIndexes null; findDuplicates reads all three, so they
     * must be set through the setters before it is called.
     */
    public DuplicateRemover() {
    }

    /**
     * Runs the whole selection and dialog flow at once for the workbook's active sheet;
     * sheetTableView may be null, and when given, its range replaces the selection later in
     * applyRange.
     */
    public DuplicateRemover(Workbook workbook, SheetTableView sheetTableView) {
        init(workbook, sheetTableView);
    }

    private void init(Workbook workbook, SheetTableView sheetTableView) {
        SheetModel model = workbook.getActiveSheet();
        PasteHandler.cancelPaste(workbook.getDocument().getMainControl());
        Vector selectionList;
        if (model != null && (selectionList = model.getSelections()) != null && selectionList.size() != 0) {
            if (selectionList.size() > 1) {
                MessageBox.show("w10011");
                return;
            }
            // Reset so a header height found in an earlier run does not carry into this one.
            this.step = 1;
            // A single cell or exactly one merged block is expanded to its surrounding region; any
            // larger selection goes through pickRegion, which may ask before expanding.
            if (isUniformRange(model, selectionList)) {
                removeDuplicatesFromSelection(model, selectionList, sheetTableView);
            } else {
                pickRegion(model, selectionList, sheetTableView);
            }
        }
    }

    private boolean isUniformRange(SheetModel sheetModel, Vector vector) {
        CellRange cellRange = (CellRange)vector.get(0);
        if (cellRange.getStartRow() == cellRange.getEndRow() && cellRange.getStartColumn() == cellRange.getEndColumn()) {
            return true;
        }
        Vector mergedRanges = sheetModel.getMergedRanges();
        if (mergedRanges == null || mergedRanges.size() == 0) {
            return false;
        }
        // Walks the merged list from the end; the loop stops at the first merged range sharing the
        // selection's top-left corner, and only that range's bottom-right corner is then compared.
        // With three merged ranges it reads positions 2, 1 and 0 and returns false once none
        // matched.
        int index = mergedRanges.size();
        CellRange merged;
        do {
            if (index-- <= 0) {
                return false;
            }
            merged = (CellRange)mergedRanges.get(index);
        } while (merged.getStartRow() != cellRange.getStartRow() || merged.getStartColumn() != cellRange.getStartColumn());
        if (merged.getEndRow() == cellRange.getEndRow() && merged.getEndColumn() == cellRange.getEndColumn()) {
            return true;
        }
        return false;
    }

    private void removeDuplicatesFromSelection(SheetModel sheetModel, Vector vector, SheetTableView sheetTableView) {
        CellRange cellRange = (CellRange)vector.get(0);
        this.selectCurrentRegion(sheetModel, cellRange, sheetTableView);
        // The sheet's selection list is reset to the original range after selectCurrentRegion
        // returns, replacing the range applyRange put there.
        vector.removeAllElements();
        vector.add(cellRange);
        sheetModel.setSelections(vector, true);
    }

    private void selectCurrentRegion(SheetModel sheetModel, CellRange cellRange, SheetTableView sheetTableView) {
        Object value = null;
        int row = cellRange.getStartRow();
        int column = cellRange.getStartColumn();
        CellRange region = CellArrayUtil.getCurrentRegion(sheetModel, row, column);
        // Because && binds before ||, this fires for a one-cell region whose cell is null, or
        // whenever value is the empty string; for larger regions value is never read and stays
        // null, so the empty-string test fails and the region is accepted.
        if (region.getRowCount() == 1 && region.getColumnCount() == 1 && (value = sheetModel.getCellValue(region.getStartRow(), region.getStartColumn())) == null || "".equals(value)) {
            MessageBox.show("w10377");
            return;
        }
        // CriteriaHelper first adjusts the region around the start cell, then adjustRange aligns
        // its start with a covering merged block or caps its bounds.
        this.selection = CriteriaHelper.adjustRange(sheetModel, region, row, column);
        this.selection = this.adjustRange(sheetModel, this.selection);
        this.applyRange(sheetModel, sheetTableView);
    }

    private void pickRegion(SheetModel sheetModel, Vector vector, SheetTableView sheetTableView) {
        CellRange cellRange = (CellRange)vector.get(0);
        int startRow = cellRange.getStartRow();
        int startColumn = cellRange.getStartColumn();
        int endRow = cellRange.getEndRow();
        int endColumn = cellRange.getEndColumn();
        // Works on a copy, so start-row shifts made later by applyRange leave the caller's range
        // intact; that range is written back to the sheet at the end.
        this.selection = (CellRange)cellRange.clone();
        // With a table view, or when no cell directly above, below, left or right of the selection
        // holds a value, the selection is used as it is, provided at least one row inside it has a
        // value.
        if (sheetTableView != null || !this.hasNeighborAbove(sheetModel, startRow, startColumn, endRow, endColumn) && !this.hasNeighborAround(sheetModel, startRow, startColumn, endRow, endColumn)) {
            boolean allEmpty = true;
            for (int row = startRow; row < endRow + 1; ++row) {
                if (this.isEmptyRow(sheetModel, row, startColumn, endColumn)) continue;
                allEmpty = false;
                break;
            }
            if (allEmpty) {
                MessageBox.show("w10377");
                return;
            }
        } else {
            // Otherwise the user chooses: 0 cancels the whole flow, 1 expands to the data region
            // and aligns it the same way selectCurrentRegion does, and any other answer keeps the
            // selection unchanged.
            switch (RegionPrompt.show(sheetModel.getContainer().getMainControl().getFrame(), false)) {
                case 0: {
                    return;
                }
                case 1: {
                    CellRange region = CellArrayUtil.expandDataRegion(sheetModel, startRow, startColumn, endRow, endColumn);
                    int regionRow = region.getStartRow();
                    int regionColumn = region.getStartColumn();
                    region = CriteriaHelper.adjustRange(sheetModel, region, regionRow, regionColumn);
                    this.selection = this.adjustRange(sheetModel, region);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // After applyRange the sheet's selection list is set back to the original range; the
        // possibly shifted copy stays in the selection field for findDuplicates.
        this.applyRange(sheetModel, sheetTableView);
        vector.removeAllElements();
        vector.add(cellRange);
        sheetModel.setSelections(vector, true);
    }

    /**
     * Checks in order and stops at the first failure: a door over the rectangle (no message here),
     * overlapping sheet objects, hidden rows inside the selection field rather than the passed
     * rectangle, and a locked range; each of the last three shows its own message.
     */
    public boolean canEdit(SheetModel sheetModel, int startRow, int startColumn, int endRow, int endColumn) {
        if (DoorManager.isRectOnDoor(sheetModel, startRow, startColumn, endRow, endColumn)) {
            return false;
        }
        if (SheetHitUtil.overlapsObjects(sheetModel, startRow, startColumn, endRow, endColumn)) {
            MessageBox.show("w10941");
            return false;
        }
        if (OutlineHelper.hasHiddenRowsInRange(sheetModel, this.selection)) {
            MessageBox.show("w11271");
            return false;
        }
        // isRangeLocked takes row and column counts, so end coordinates are turned into spans:
        // rows 4 to 9 give a count of 6.
        if (sheetModel.getWorkbook().isRangeLocked(sheetModel, startRow, startColumn, endRow - startRow + 1, endColumn - startColumn + 1)) {
            MessageBox.show("w11392");
            return false;
        }
        return true;
    }

    private void applyRange(SheetModel sheetModel, SheetTableView sheetTableView) {
        // A table view fixes the range, and further down its first row is always treated as the
        // header.
        if (sheetTableView != null) {
            this.selection = sheetTableView.getRange();
        }
        int startRow = this.selection.getStartRow();
        int startColumn = this.selection.getStartColumn();
        int endRow = this.selection.getEndRow();
        int endColumn = this.selection.getEndColumn();
        if (!this.canEdit(sheetModel, startRow, startColumn, endRow, endColumn)) {
            return;
        }
        int rowCount = this.selection.getRowCount();
        // compareBlock is negative when the first row differs from the row step below it in format
        // or value type, which marks it as a header: text in row 5 over numbers in row 6 flags row
        // 5.
        if (sheetTableView == null) {
            this.reversed = this.compareBlock(sheetModel, startRow, startColumn, endRow, endColumn) < 0;
            // If the first row does not look like a header, the row just above the selection is
            // tested; a match means the header sits outside the range, so step becomes 0 and the
            // start row stays where it is.
            if (!this.reversed && startRow > 0) {
                this.reversed = this.compareBlock(sheetModel, startRow - 1, startColumn, endRow, endColumn) < 0;
                if (this.reversed) {
                    this.step = 0;
                }
            }
            // The range counts as a single block when its row count equals step; then nothing is
            // skipped even if a header was detected.
            this.atStep = rowCount == this.step;
            // Skipping the header: with step 1, rows 5 to 20 become rows 6 to 20.
            if (!this.atStep && this.reversed) {
                this.selection.setStartRow(this.selection.getStartRow() + this.step);
            } else if (this.atStep) {
                this.reversed = false;
            }
        } else {
            // With a table view the first row is always treated as a one-row header and skipped.
            this.reversed = true;
            this.step = 1;
            this.atStep = false;
            this.selection.setStartRow(this.selection.getStartRow() + this.step);
        }
        // The possibly shortened range becomes the sheet's only selection, and the blocked-range
        // check below uses it.
        Vector<CellRange> vector = new Vector<CellRange>();
        vector.add(this.selection);
        sheetModel.setSelections(vector, true);
        int firstRow = this.selection.getStartRow();
        int firstColumn = this.selection.getStartColumn();
        int lastColumn = this.selection.getEndColumn();
        int rows = this.selection.getRowCount();
        int columns = this.selection.getColumnCount();
        if (this.isBlocked(sheetModel, firstRow, firstColumn, rows, columns)) {
            return;
        }
        // Titles and column names come from startRow, the row the range began at before any header
        // shift, while rows are counted from firstRow.
        this.initTitles(sheetModel, startRow, firstColumn, lastColumn);
        this.initColumns(sheetModel, startRow, firstColumn, lastColumn);
        IndexList indexList = new IndexList();
        for (int column = firstColumn; column <= lastColumn; ++column) {
            indexList.add(column);
        }
        // The blank check covers firstRow to endRow, so a skipped header row is not counted.
        this.checkBlankColumns(sheetModel, indexList, firstRow, endRow);
        // FillTask receives the frame, the view and this object as its RegionData; the dialog is
        // shown only after every check above has passed.
        FillTask fillTask = new FillTask(sheetModel.getContainer().getMainControl().getFrame(), sheetModel.getContainer().getMainControl().getView(), this);
        fillTask.show();
    }

    public void findDuplicates(SheetModel sheetModel, boolean removeRows) {
        int[] keptRows;
        int startRow = this.selection.getStartRow();
        int startColumn = this.selection.getStartColumn();
        int endColumn = this.selection.getEndColumn();
        // Scanning stops at the last row holding data in these columns, capped at the selection
        // end, so empty rows below the data take no part.
        int lastRow = sheetModel.getLastDataRow(startColumn, endColumn);
        int endRow = this.selection.getEndRow();
        if (lastRow > endRow) {
            lastRow = endRow;
        }
        // hasLockedCells uses whatever stride the static field currently holds; hasSizeConflict
        // then recomputes stride for this area before rows are counted.
        if (this.hasLockedCells(sheetModel, startRow, startColumn, lastRow, endColumn)) {
            return;
        }
        if (this.hasSizeConflict(sheetModel, startRow, startColumn, lastRow, endColumn)) {
            return;
        }
        // Only block-start rows are listed: rows 3 to 8 with stride 2 give rowCount 3 and rows {3,
        // 5, 7}.
        int rowCount = (lastRow - startRow + 1) / stride;
        int filled = 0;
        int[] rows = new int[rowCount];
        ArrayList uniqueRows = new ArrayList();
        ArrayList otherRows = new ArrayList();
        for (int row = startRow; row < lastRow + 1; row += stride) {
            rows[filled] = row;
            ++filled;
        }
        // groupStart and groupEnd start out spanning the whole list, which is the single group the
        // first flagged column sorts.
        int flagCount = this.groupFlags.length;
        boolean firstPass = true;
        int groupStart = 0;
        int groupEnd = rowCount - 1;
        // A single row is kept as it is, without reading any column.
        if (rowCount == 1) {
            uniqueRows.add(rows[0]);
        } else {
            for (int flag = 0; flag < flagCount; ++flag) {
                if (this.groupFlags[flag] != 1) continue;
                if (!firstPass) {
                    // Later columns only split the groups found by the earlier ones.
                    boolean outside = true;
                    // A row already in uniqueRows opens a group when none is open; the next such
                    // row closes it at the row before, and index steps back so that row then opens
                    // the following group.
                    int index = 0;
                    while (index < rowCount) {
                        if (uniqueRows.contains(rows[index])) {
                            if (outside) {
                                groupStart = index;
                                outside = false;
                            } else {
                                groupEnd = index - 1;
                                --index;
                                // A group of one row has nothing to split, so only its start row
                                // is recorded as unique.
                                if (groupEnd - groupStart + 1 < 2) {
                                    if (!uniqueRows.contains(rows[groupStart])) {
                                        uniqueRows.add(rows[groupStart]);
                                    }
                                } else {
                                    this.collectGroup(sheetModel, this.columnIndexes[flag], groupStart, groupEnd, rows, uniqueRows, otherRows, this.withHeader);
                                }
                                outside = true;
                            }
                        }
                        // A row in otherRows also ends the open group, since collectGroup places
                        // such rows after the sorted ones in each span.
                        if (!outside && otherRows.contains(rows[index])) {
                            groupEnd = index - 1;
                            if (groupEnd - groupStart + 1 < 2) {
                                if (!uniqueRows.contains(rows[groupStart])) {
                                    uniqueRows.add(rows[groupStart]);
                                }
                            } else {
                                this.collectGroup(sheetModel, this.columnIndexes[flag], groupStart, groupEnd, rows, uniqueRows, otherRows, this.withHeader);
                            }
                            outside = true;
                        }
                        ++index;
                    }
                    // A group still open after the walk runs to the last row and is handled the
                    // same way.
                    if (outside) continue;
                    groupEnd = rowCount - 1;
                    if (groupEnd - groupStart + 1 < 2) {
                        if (uniqueRows.contains(rows[groupStart])) continue;
                        uniqueRows.add(rows[groupStart]);
                        continue;
                    }
                    this.collectGroup(sheetModel, this.columnIndexes[flag], groupStart, groupEnd, rows, uniqueRows, otherRows, this.withHeader);
                    continue;
                }
                // The first flagged column sorts the whole list; its runs of equal values become
                // the groups that later columns split further.
                this.collectGroup(sheetModel, this.columnIndexes[flag], groupStart, groupEnd, rows, uniqueRows, otherRows, this.withHeader);
                firstPass = false;
            }
        }
        // collectGroup sets excluded blank rows to null inside uniqueRows; ArrayList.remove(null)
        // removes one null per call and returns false once none is left.
        while (uniqueRows.remove(null)) {
        }
        // Rows that ended up in otherRows are then taken out of uniqueRows.
        int other = otherRows.size() - 1;
        while (other >= 0) {
            for (int i = 0; i < uniqueRows.size(); ++i) {
                if (!otherRows.get(other).equals(uniqueRows.get(i))) continue;
                uniqueRows.remove(i);
            }
            --other;
        }
        int uniqueCount = uniqueRows.size();
        int otherCount = otherRows.size();
        if (removeRows) {
            // Kept rows are all unique rows plus all rows in otherRows, so rows whose values could
            // not be compared are kept; the ascending sort puts them in sheet order for packing.
            keptRows = new int[uniqueCount + otherCount];
            for (int i = uniqueCount - 1; i >= 0; --i) {
                keptRows[i] = (Integer)uniqueRows.get(i);
            }
            if (otherCount > 0) {
                for (int i = uniqueCount; i < uniqueCount + otherCount; ++i) {
                    keptRows[i] = (Integer)otherRows.get(i - uniqueCount);
                }
            }
            Arrays.sort(keptRows);
            // Equal lengths mean no row repeats, and the sheet is left unedited.
            if (keptRows.length != rows.length) {
                Change change = this.createPreviewTable(sheetModel, keptRows, this.selection, stride);
                ChangeList changeList = new ChangeList();
                changeList.add(change);
                changeList.end();
                // The whole packing goes into one ChangeList posted to the workbook as a single
                // edit under a fixed label.
                EmbedSSUtil.postEdit(changeList, sheetModel.getWorkbook(), "\u5220\u9664\u91cd\u590d\u9879");
                // Example: 10 rows scanned, 7 kept and endRow 3 rows past lastRow; with withHeader
                // the message reports 6 removed and 7 kept, without it 3 removed and 10 kept.
                if (endRow == lastRow) {
                    MessageBox.showFormatted("c11236", Integer.toString(rows.length - keptRows.length), Integer.toString(keptRows.length), true);
                } else if (endRow > lastRow) {
                    if (this.withHeader) {
                        MessageBox.showFormatted("c11236", Integer.toString(endRow - lastRow + rows.length - keptRows.length), Integer.toString(keptRows.length), true);
                    } else {
                        MessageBox.showFormatted("c11236", Integer.toString(rows.length - keptRows.length), Integer.toString(keptRows.length + endRow - lastRow), true);
                    }
                }
            } else {
                MessageBox.show("c11237");
            }
            return;
        }
        // In listing mode, when unique and other rows together equal all rows, no group has a
        // second row, so a message is shown and no sheet is created.
        if (uniqueCount + otherCount == rows.length) {
            MessageBox.show("w11246");
            return;
        }
        // Unique rows are taken in the order collectGroup left the rows in, where each one is
        // followed by the rows sharing its values.
        keptRows = new int[uniqueCount];
        int keptIndex = 0;
        for (int i = 0; i < rowCount; ++i) {
            if (!uniqueRows.contains(rows[i])) continue;
            keptRows[keptIndex++] = rows[i];
        }
        for (int i = 0; i < uniqueCount; ++i) {
            uniqueRows.set(i, keptRows[i]);
        }
        // Number of further rows that belong to each kept row's group.
        int[] duplicateCounts = new int[uniqueCount];
        // Example: order {3, 7, 4, 9, 5} with unique rows {3, 4, 5} gives counts {1, 1, 0}; the
        // loop below then drops row 5 and keeps rows 3 and 4 with one repeat each.
        boolean outside = true;
        int countIndex = 0;
        for (int i = 0; i < rowCount; ++i) {
            if (uniqueRows.contains(rows[i])) {
                if (outside) {
                    groupStart = i;
                    outside = false;
                } else {
                    duplicateCounts[countIndex++] = i - groupStart - 1;
                    --i;
                    outside = true;
                }
            }
            if (!outside && otherRows.contains(rows[i])) {
                duplicateCounts[countIndex++] = i - groupStart - 1;
                outside = true;
            }
        }
        if (!outside) {
            duplicateCounts[countIndex] = rowCount - groupStart - 1;
        }
        IndexList indexList = new IndexList();
        uniqueRows.clear();
        for (int i = 0; i < uniqueCount; ++i) {
            if (duplicateCounts[i] <= 0) continue;
            indexList.append(duplicateCounts[i]);
            uniqueRows.add(keptRows[i]);
        }
        int resultCount = indexList.size();
        // Results are ordered by sheet row, with each count moving together with its row.
        this.quickSortRows(uniqueRows, indexList, 0, resultCount - 1);
        this.writeResultSheet(sheetModel, uniqueRows, resultCount, startColumn, endColumn, indexList);
    }

    /**
     * Sorts rows ascending by sheet row and applies every swap to counts at the same positions, so
     * each row keeps its count. Each pass exchanges the pivot with the first out-of-order element
     * found from the left, then from the right, and the pivot index follows the moved value; the
     * two sides around its final place are then sorted recursively.
     */
    private void quickSortRows(ArrayList rows, IndexList counts, int low, int high) {
        if (low >= high) {
            return;
        }
        int left = low;
        int right = high;
        int pivot = (left + right) / 2;
        while (left < right) {
            while (left < pivot) {
                int temp;
                if ((Integer)rows.get(left) > (Integer)rows.get(pivot)) {
                    temp = ((Integer)rows.get(left)).intValue();
                    rows.set(left, (Integer)rows.get(pivot));
                    rows.set(pivot, temp);
                    temp = counts.get(left);
                    counts.set(left, counts.get(pivot));
                    counts.set(pivot, temp);
                    pivot = left;
                    break;
                }
                if (rows.get(left) != rows.get(pivot) || counts.get(left) <= counts.get(pivot)) {
                    ++left;
                    continue;
                }
                temp = counts.get(left);
                counts.set(left, counts.get(pivot));
                counts.set(pivot, temp);
                pivot = left;
                break;
            }
            for (; pivot < right; --right) {
                if ((Integer)rows.get(pivot) > (Integer)rows.get(right)) {
                    int temp = ((Integer)rows.get(right)).intValue();
                    rows.set(right, (Integer)rows.get(pivot));
                    rows.set(pivot, temp);
                    temp = counts.get(right);
                    counts.set(right, counts.get(pivot));
                    counts.set(pivot, temp);
                    pivot = right;
                    break;
                }
                if (rows.get(right) != rows.get(pivot) || counts.get(pivot) <= counts.get(right)) continue;
                int temp = counts.get(right);
                counts.set(right, counts.get(pivot));
                counts.set(pivot, temp);
                pivot = right;
                break;
            }
        }
        this.quickSortRows(rows, counts, low, pivot - 1);
        this.quickSortRows(rows, counts, pivot + 1, high);
    }

    /**
     * Creates a sheet at the source sheet's index: row 0 holds column headings plus a final label
     * column, and each later row holds one kept row's values with its repeat count in the last
     * column. Nothing is written when the workbook is locked.
     */
    private void writeResultSheet(SheetModel sheetModel, ArrayList rows, int rowCount, int startColumn, int endColumn, IndexList counts) {
        int index;
        Workbook wb = sheetModel.getWorkbook();
        if (wb.isLocked()) {
            MessageBox.show("w11414");
            return;
        }
        SheetModel resultSheet = wb.insertSheet(wb.indexOf(sheetModel));
        wb.updateSheets(new int[]{wb.indexOf(sheetModel)}, 1048576L);
        int columnCount = this.titles.length;
        // Headings come from the header row when one was skipped, otherwise from the generated
        // column names.
        for (index = columnCount - 1; index >= 0; --index) {
            resultSheet.setCellValue(0, index, this.reversed ? this.titles[index] : this.columnNames[index]);
        }
        resultSheet.setCellValue(0, columnCount, "\u8ba1\u6570");
        CellStyle cellStyle = new CellStyle(wb.getDocument());
        cellStyle.fillFlag = true;
        cellStyle.fillStyle = 1;
        // Fill goes on the count column of the data rows, rows 1 to rowCount; border is then added
        // to the same style and applied across the whole heading row, count column included.
        CellStyler.applyStyleToRange(resultSheet.getWorkbook(), resultSheet, 1, columnCount, rowCount, columnCount, cellStyle, 0);
        cellStyle.borderFlag = true;
        cellStyle.borderStyle = 2;
        CellStyler.applyStyleToRange(resultSheet.getWorkbook(), resultSheet, 0, 0, 0, columnCount, cellStyle, 0);
        cellStyle.commitBorder();
        cellStyle.borderFlag = false;
        cellStyle.borderStyle = 0;
        // The same style object, with border off and the text flag set, is registered once; its id
        // is combined below with the source style for strings whose source cell is marked as text.
        cellStyle.textFlag = true;
        cellStyle.textFlagSet = true;
        StyleTable styleTable = sheetModel.getStyleTable();
        int textStyleId = styleTable.register(cellStyle);
        // Rows are written from last to first; result row index + 1 holds rows.get(index), because
        // row 0 is the heading.
        for (index = rowCount - 1; index >= 0; --index) {
            for (int column = columnCount - 1; column >= 0; --column) {
                int row = (Integer)rows.get(index);
                int sourceColumn = this.columnIndexes[column];
                Object value = this.copyCellValue(row, sourceColumn, sheetModel, resultSheet);
                int styleId = -1;
                // Numbers carry over the source cell format and strings the source style; any
                // other value keeps styleId -1.
                if (value instanceof Number) {
                    styleId = styleTable.combine(-1, sheetModel.getCellFormat(row, sourceColumn), (short)1);
                } else if (value instanceof String) {
                    CellStyle sourceStyle = sheetModel.getCellStyle(row, sourceColumn);
                    if (sourceStyle != null && sourceStyle.textFlag) {
                        styleId = styleTable.combine(textStyleId, sheetModel.getCellStyleId(row, sourceColumn), (short)128);
                    } else {
                        styleId = styleTable.combine(-1, sheetModel.getCellStyleId(row, sourceColumn), (short)128);
                    }
                }
                // FormulaCell values are written as the result of ValueUtil.evaluate, without the
                // computed style.
                if (value instanceof FormulaCell) {
                    resultSheet.setCellData(index + 1, column, ObjectCellPool.getCachedCell(ValueUtil.evaluate((FormulaCell)value)));
                    continue;
                }
                resultSheet.setCellData(index + 1, column, ObjectCellPool.getCachedTypedCell(value, styleId));
            }
            resultSheet.setCellValue(index + 1, columnCount, IntKeys.of(counts.get(index)));
        }
        // The style is cleared and reused for alignment and scale over the whole written block,
        // heading and count column included.
        cellStyle.clear();
        cellStyle.alignFlag = true;
        cellStyle.alignStyle = 0;
        cellStyle.scale = 0.5f;
        cellStyle.source = null;
        CellStyler.applyStyleToRange(resultSheet.getWorkbook(), resultSheet, 0, 0, rowCount, columnCount, cellStyle, 0);
        cellStyle.commit();
        // At most sheetCount names are tried, the plain name first and then numbered ones from 2
        // upward; if every attempt is refused the sheet keeps its current name.
        int sheetCount = wb.getSheetCount();
        // Try numbered sheet names until one is accepted.
        for (int i = 0; i < sheetCount && !(i == 0 ? wb.renameSheet(resultSheet, "\u91cd\u590d\u9879\u5217\u8868") : wb.renameSheet(resultSheet, "\u91cd\u590d\u9879\u5217\u8868(" + (i + 1) + ')')); ++i) {
        }
    }

    /**
     * Returns the value to place in targetSheet for a source cell: a Formula is replaced by its
     * value, a FormulaCell is cloned with both sheet ids, and anything else goes through
     * ValueUtil.copyValue. ChartCellContent yields null so it is not copied, and a ChartValue also
     * formats the target cell at the source row and column as a picture cell.
     */
    private Object copyCellValue(int row, int column, SheetModel sheetModel, SheetModel targetSheet) {
        Object object = sheetModel.getCellValue(row, column);
        if (object instanceof Formula) {
            object = ((Formula)object).getValue();
        }
        object = object instanceof FormulaCell ? ((FormulaCell)object).clone(sheetModel.getId(), -1, targetSheet.getId(), -1, 0) : ValueUtil.copyValue(object);
        if (object instanceof ChartValue) {
            PictureInserter.applyPictureCellFormat(targetSheet, row, column, targetSheet.getContainer().getMainControl().getOptions().getMode() == 1);
        }
        if (object instanceof ChartCellContent) {
            object = null;
        }
        return object;
    }

    private Change createPreviewTable(SheetModel sheetModel, int[] keptRows, CellRange cellRange, int blockRows) {
        ChangeList changeList = new ChangeList();
        // The first ConversionCommand is created before any cell in the range is touched.
        changeList.add(new ConversionCommand(sheetModel, cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn()));
        int columnCount = cellRange.getColumnCount();
        int startColumn = cellRange.getStartColumn();
        int endColumn = cellRange.getEndColumn();
        int keptCount = keptRows.length;
        CellData[][] keptCells = new CellData[keptCount][columnCount];
        int startRow = cellRange.getStartRow();
        int index = keptCount;
        // Kept rows are handled from last to first; keptRows must be ascending block-start rows,
        // and only the first row of each block is moved.
        while (index-- > 0) {
            int sourceRow = keptRows[index];
            // Distance the row moves, used to shift references in its formulas: start 2, index 1,
            // blockRows 1 and source row 5 give 2 + 1 - 5 = -2, two rows up.
            int rowOffset = startRow + index * blockRows - sourceRow;
            int rowStyleId = sheetModel.getRowStyleId(sourceRow);
            int column = startColumn;
            for (int j = 0; column <= endColumn; ++column, ++j) {
                keptCells[index][j] = sheetModel.getCellData(sourceRow, column);
                if (keptCells[index][j] != null) {
                    Object value = keptCells[index][j].getValue();
                    if (value instanceof Formula) {
                        keptCells[index][j] = keptCells[index][j].withValue(FormulaRefUtil.offsetFormula((Formula)value, rowOffset, 0));
                    }
                    // Every kept row is read into keptCells before any write. Packing upward
                    // therefore cannot overwrite a row not yet read.
                    sheetModel.setCellData(sourceRow, column, null);
                }
                // A row style fills cells that are empty or have no style of their own, so the
                // packed row keeps the look of its source row.
                if (rowStyleId == -1) continue;
                if (keptCells[index][j] == null) {
                    keptCells[index][j] = ObjectCellPool.getCachedTypedCell(null, rowStyleId);
                    continue;
                }
                if (keptCells[index][j].getStyleId() != -1) continue;
                keptCells[index][j] = ObjectCellPool.getCachedTypedCell(keptCells[index][j].getValue(), rowStyleId);
            }
        }
        // Rows from startRow + blockRows * keptCount to the range end no longer hold kept data and
        // are cleared; 3 kept rows with blockRows 2 starting at row 10 fill rows 10 to 15 and
        // clear from row 16.
        changeList.add(sheetModel.clearRange(cellRange.getStartRow() + blockRows * keptCount, cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn(), 16));
        changeList.add(sheetModel.resetRange(cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getStartRow() + blockRows * keptCount - 1, cellRange.getEndColumn(), 4));
        for (int i = 0; i < keptCount; ++i) {
            int column = startColumn;
            int j = 0;
            while (column <= endColumn) {
                // Targets are startRow, startRow + blockRows and so on, in kept order, so the i-th
                // kept row lands at the block the formula offset above assumed.
                int targetRow = startRow + i * blockRows;
                CellData cellData = keptCells[i][j];
                if (cellData != null && cellData.getValue() instanceof ChartValue) {
                    PictureInserter.applyPictureCellFormat(sheetModel, targetRow, column, sheetModel.getContainer().getMainControl().getOptions().getMode() == 1);
                }
                sheetModel.setCellData(targetRow, column, cellData);
                ++column;
                ++j;
            }
        }
        // Links and recalculation cover the whole range after all writes, so cells referring to
        // moved rows see the packed layout.
        LinkUtil.updateLinks(cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn(), sheetModel);
        RecalcEngine.recalcRange(sheetModel.getWorkbook(), sheetModel, cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn());
        // the kept rows as written back above, which Redo puts back after the clears
        changeList.add(new ConversionCommand(sheetModel, cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn()));
        changeList.end();
        sheetModel.refresh();
        return changeList;
    }

    // Sorts one group of rows by the value in the given column and records the first row of each distinct value.
    private void collectGroup(SheetModel sheetModel, int column, int groupStart, int groupEnd, int[] rows, ArrayList uniqueRows, ArrayList otherRows, boolean includeBlanks) {
        // Works on positions groupStart to groupEnd of rows and rewrites that span in place:
        // sorted comparable rows first, then rows taken from otherRows.
        int groupSize = groupEnd - groupStart + 1;
        String[] texts = new String[groupEnd - groupStart + 1];
        Workbook book = sheetModel.getWorkbook();
        Object value = null;
        ArrayList numbers = new ArrayList();
        ArrayList strings = new ArrayList();
        ArrayList booleans = new ArrayList();
        ArrayList cellValues = new ArrayList();
        int[] numberRows = new int[groupSize];
        int[] stringRows = new int[groupSize];
        int[] booleanRows = new int[groupSize];
        int[] cellValueRows = new int[groupSize];
        int[] blankRows = new int[groupSize];
        int numberCount = 0;
        int stringCount = 0;
        int booleanCount = 0;
        int cellValueCount = 0;
        int blankCount = 0;
        int otherCount = 0;
        // Each cell goes into one list by kind; numbers and strings keep their values, while
        // formula cells, booleans and CellValue results are stored as their formatted text, so all
        // three reach the comparisons as strings.
        for (int i = groupStart; i < groupEnd + 1; ++i) {
            value = this.unwrap(sheetModel.getCellValue(rows[i], column));
            if (value instanceof Number) {
                this.addValue(value, numbers, rows[i], numberRows, numberCount);
                ++numberCount;
                continue;
            }
            if (value instanceof String) {
                this.addValue(value, strings, rows[i], stringRows, stringCount);
                ++stringCount;
                continue;
            }
            if (value instanceof FormulaCell) {
                this.addValue(ValueUtil.format(book, value, sheetModel.getCellStyle(rows[i], column)), strings, rows[i], stringRows, stringCount);
                ++stringCount;
                continue;
            }
            if (value instanceof Boolean) {
                this.addValue(ValueUtil.format(book, value, sheetModel.getCellStyle(rows[i], column)), booleans, rows[i], booleanRows, booleanCount);
                ++booleanCount;
                continue;
            }
            if (value instanceof CellValue) {
                this.addValue(ValueUtil.format(book, value, sheetModel.getCellStyle(rows[i], column)), cellValues, rows[i], cellValueRows, cellValueCount);
                ++cellValueCount;
                continue;
            }
            // Null cells are held apart; whether they join the sort depends on includeBlanks.
            if (value == null) {
                blankRows[blankCount] = rows[i];
                ++blankCount;
                continue;
            }
            // Any other kind of value cannot be compared; its row joins otherRows once, and
            // otherCount counts only rows added by this call.
            if (otherRows.contains(rows[i])) continue;
            otherRows.add(rows[i]);
            ++otherCount;
        }
        Object[] values = includeBlanks ? new Object[numberCount + stringCount + booleanCount + cellValueCount + blankCount] : new Object[numberCount + stringCount + booleanCount + cellValueCount];
        int offset = 0;
        for (int i = 0; i < numberCount; ++i) {
            texts[i] = ValueUtil.format(book, numbers.get(i), sheetModel.getCellStyle(numberRows[i], column));
            values[i + offset] = numbers.get(i);
        }
        // Rows are laid back into the span in kind order: numbers, strings, booleans, CellValues,
        // then blanks when included; texts and values line up with them by index.
        System.arraycopy(numberRows, 0, rows, groupStart, numberCount);
        offset = numberCount;
        for (int i = 0; i < stringCount; ++i) {
            texts[i + offset] = strings.get(i).toString();
            values[i + offset] = strings.get(i);
        }
        System.arraycopy(stringRows, 0, rows, groupStart + offset, stringCount);
        offset += stringCount;
        for (int i = 0; i < booleanCount; ++i) {
            texts[i + offset] = ValueUtil.format(book, booleans.get(i), sheetModel.getCellStyle(booleanRows[i], column));
            values[i + offset] = booleans.get(i);
        }
        System.arraycopy(booleanRows, 0, rows, groupStart + offset, booleanCount);
        offset += booleanCount;
        for (int i = 0; i < cellValueCount; ++i) {
            texts[i + offset] = ValueUtil.format(book, cellValues.get(i), sheetModel.getCellStyle(cellValueRows[i], column));
            values[i + offset] = cellValues.get(i);
        }
        System.arraycopy(cellValueRows, 0, rows, groupStart + offset, cellValueCount);
        offset += cellValueCount;
        if (includeBlanks) {
            for (int i = 0; i < blankCount; ++i) {
                texts[i + offset] = "";
                values[i + offset] = null;
            }
            System.arraycopy(blankRows, 0, rows, groupStart + offset, blankCount);
            offset += blankCount;
        }
        // sortedRows holds the comparable rows, and offset is their count.
        int[] sortedRows = new int[offset];
        System.arraycopy(rows, groupStart, sortedRows, 0, offset);
        collect:
        {
            // A group with one comparable row records it directly.
            if (offset == 1) {
                if (!uniqueRows.contains(sortedRows[0])) {
                    uniqueRows.add(sortedRows[0]);
                }
            } else if (offset > 1) {
                // After sorting, runs of equal entries are scanned from current; when next
                // differs, the row at current, the first of its run, is recorded and current moves
                // to next. Texts a, a, b record the first a row and then the b row.
                this.quickSortStrings(texts, sortedRows, 0, offset - 1, values);
                int current = 0;
                int next = 0;
                do {
                    if (current >= offset - 1) {
                        break collect;
                    }
                    ++next;
                    if (this.compareRows(texts[current], texts[next], values[current], values[next]) != 0) {
                        if (!uniqueRows.contains(sortedRows[current])) {
                            uniqueRows.add(sortedRows[current]);
                        }
                        if (next == offset - 1 && !uniqueRows.contains(sortedRows[next])) {
                            uniqueRows.add(sortedRows[next]);
                            break collect;
                        }
                        current = next;
                    }
                } while (next != offset - 1);
                // Records the first row of the last run when the loop ends inside a run of equal
                // entries.
                if (!uniqueRows.contains(sortedRows[current])) {
                    uniqueRows.add(sortedRows[current]);
                }
            }
        }
        // Excluded blanks leave null entries in uniqueRows, stripped later by findDuplicates, and
        // join otherRows; their rows are placed after the sorted ones.
        if (!includeBlanks && blankCount > 0) {
            for (int i = 0; i < blankCount; ++i) {
                int position = uniqueRows.indexOf(blankRows[i]);
                if (position >= 0) {
                    uniqueRows.set(position, null);
                }
                if (otherRows.contains(blankRows[i])) continue;
                otherRows.add(blankRows[i]);
            }
            for (int i = 0; i < blankCount; ++i) {
                rows[i + groupStart + offset] = blankRows[i];
            }
        }
        // The span after the sorted rows is refilled from the last entries of otherRows.
        if (includeBlanks) {
            int size = otherRows.size();
            for (int i = 0; i < otherCount; ++i) {
                rows[groupStart + offset + i] = (Integer)otherRows.get(size - otherCount + i);
            }
        } else {
            int size = otherRows.size();
            for (int i = 0; i < otherCount + blankCount; ++i) {
                rows[groupStart + offset + i] = (Integer)otherRows.get(size - otherCount - blankCount + i);
            }
        }
        // The sorted order is written back last, over the start of the span.
        System.arraycopy(sortedRows, 0, rows, groupStart, offset);
    }

    /**
     * Orders by SortComparator text, then by compareValues, then by sheet row; the row tie-break
     * places the lowest sheet row first among equal entries, which makes it the one collectGroup
     * records.
     */
    private void quickSortStrings(String[] texts, int[] rows, int low, int high, Object[] values) {
        if (low >= high) {
            return;
        }
        int left = low;
        int right = high;
        int pivot = (left + right) / 2;
        while (left < right) {
            int result;
            while (left < pivot) {
                result = SortComparator.compare(texts[left], texts[pivot], false);
                // On equal texts only rows and values are exchanged; the texts stay in place.
                if (result == 0) {
                    result = this.compareValues(values[left], values[pivot]);
                    if (result == 1 || result == 0 && rows[left] > rows[pivot]) {
                        int temp = rows[left];
                        rows[left] = rows[pivot];
                        rows[pivot] = temp;
                        Object object = values[left];
                        values[left] = values[pivot];
                        values[pivot] = object;
                        pivot = left;
                        break;
                    }
                } else if (result == 1) {
                    int temp = rows[left];
                    rows[left] = rows[pivot];
                    rows[pivot] = temp;
                    Object object = values[left];
                    values[left] = values[pivot];
                    values[pivot] = object;
                    String text = texts[left];
                    texts[left] = texts[pivot];
                    texts[pivot] = text;
                    pivot = left;
                    break;
                }
                ++left;
            }
            while (pivot < right) {
                result = SortComparator.compare(texts[pivot], texts[right], false);
                if (result == 0) {
                    result = this.compareValues(values[pivot], values[right]);
                    if (result == 1 || result == 0 && rows[pivot] > rows[right]) {
                        int temp = rows[right];
                        rows[right] = rows[pivot];
                        rows[pivot] = temp;
                        Object object = values[right];
                        values[right] = values[pivot];
                        values[pivot] = object;
                        pivot = right;
                        break;
                    }
                } else if (result == 1) {
                    int temp = rows[right];
                    rows[right] = rows[pivot];
                    rows[pivot] = temp;
                    Object object = values[right];
                    values[right] = values[pivot];
                    values[pivot] = object;
                    String text = texts[right];
                    texts[right] = texts[pivot];
                    texts[pivot] = text;
                    pivot = right;
                    break;
                }
                --right;
            }
        }
        this.quickSortStrings(texts, rows, low, pivot - 1, values);
        this.quickSortStrings(texts, rows, pivot + 1, high, values);
    }

    /**
     * Returns 0 when two sorted entries count as the same value. Two nulls match; a null against a
     * value gives 1 when the first is null and -1 otherwise. Equal texts then compare by type
     * rank: the same rank goes to compareSameType, and a string against a number, boolean or
     * CellValue gives 0, so a string and a number that format to the same text count as repeats.
     */
    private int compareRows(String text, String otherText, Object value, Object otherValue) {
        int firstNull = value == null ? 1 : 0;
        int secondNull = otherValue == null ? 1 : 0;
        if (firstNull != 0 && secondNull != 0) {
            return 0;
        }
        if (firstNull == 0 && secondNull == 0) {
            int result = SortComparator.compare(text, otherText, false);
            if (result == 0) {
                int rank = this.typeRank(value);
                int otherRank = this.typeRank(otherValue);
                if (rank == otherRank) {
                    return this.compareSameType(value, otherValue, rank);
                }
                if (rank == 2 && (otherRank == 1 || otherRank == 3 || otherRank == 4) || otherRank == 2 && (rank == 1 || rank == 3 || rank == 4)) {
                    return 0;
                }
                // A higher rank gives 1; a lower one falls through to -1.
                if (rank > otherRank) {
                    return 1;
                }
            } else {
                if (result == 1) {
                    return 1;
                }
                if (result == -1) {
                    return -1;
                }
            }
        }
        return firstNull != 0 ? 1 : -1;
    }

    /**
     * Same ordering as compareRows without the text step; quickSortStrings uses it to break ties
     * between equal texts.
     */
    private int compareValues(Object value, Object otherValue) {
        int firstNull = value == null ? 1 : 0;
        int secondNull = otherValue == null ? 1 : 0;
        if (firstNull != 0 && secondNull != 0) {
            return 0;
        }
        if (firstNull == 0 && secondNull == 0) {
            int rank = this.typeRank(value);
            int otherRank = this.typeRank(otherValue);
            if (rank == otherRank) {
                return this.compareSameType(value, otherValue, rank);
            }
            if (rank == 2 && (otherRank == 1 || otherRank == 3 || otherRank == 4) || otherRank == 2 && (rank == 1 || rank == 3 || rank == 4)) {
                return 0;
            }
            if (rank > otherRank) {
                return 1;
            }
        }
        return firstNull != 0 ? 1 : -1;
    }

    /**
     * Numbers compare by double value; strings, booleans and CellValues always return 0, leaving
     * their order to the text comparison.
     */
    private int compareSameType(Object value, Object otherValue, int rank) {
        switch (rank) {
            case 1: {
                return ((Number)value).doubleValue() > ((Number)otherValue).doubleValue() ? 1 : (((Number)value).doubleValue() < ((Number)otherValue).doubleValue() ? -1 : 0);
            }
            case 2: 
            case 3: 
            case 4: {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 1 for a number, 2 a string, 3 a boolean, 4 a CellValue and 0 anything else; the comparisons
     * give special treatment only to equal ranks and to a string against another rank.
     */
    private int typeRank(Object object) {
        Object value = object;
        if (value instanceof Number) {
            return 1;
        }
        if (value instanceof String) {
            return 2;
        }
        if (value instanceof Boolean) {
            return 3;
        }
        if (value instanceof CellValue) {
            return 4;
        }
        return 0;
    }

    /**
     * The caller passes the current count as index and increments it afterwards.
     */
    private void addValue(Object object, ArrayList values, int row, int[] rows, int index) {
        values.add(object);
        rows[index] = row;
    }

    /**
     * Unwraps nested Formula objects until a non-Formula value is reached.
     */
    private Object unwrap(Object object) {
        if (object instanceof Formula) {
            return this.unwrap(((Formula)object).getValue());
        }
        return object;
    }

    /**
     * Resets stride to 1, then requires every merged range touching the area to share one size,
     * the area to be a whole multiple of it in both directions, and the merged ranges to tile it
     * exactly; any breach shows a message and returns true. Example: a 6 by 2 area with three 2 by
     * 2 merges gives 12 / 4 = 3 and stride 2, while two such merges fail the count.
     */
    private boolean hasSizeConflict(SheetModel sheetModel, int startRow, int startColumn, int endRow, int endColumn) {
        Vector vector = sheetModel.getMergedRanges();
        stride = 1;
        if (vector == null || vector.size() == 0) {
            return false;
        }
        int size = vector.size();
        int mergedCount = 0;
        int blockRows = 0;
        int blockColumns = 0;
        boolean first = true;
        for (int i = 0; i < size; ++i) {
            CellRange cellRange = (CellRange)vector.get(i);
            int rangeStartRow = cellRange.getStartRow();
            int rangeStartColumn = cellRange.getStartColumn();
            int rangeEndRow = cellRange.getEndRow();
            int rangeEndColumn = cellRange.getEndColumn();
            int rangeRows = cellRange.getRowCount();
            int rangeColumns = cellRange.getColumnCount();
            // Only merged ranges overlapping the area are counted.
            if (this.isOutside(startRow, startColumn, endRow, endColumn, rangeStartRow, rangeStartColumn, rangeEndRow, rangeEndColumn)) continue;
            ++mergedCount;
            if (first) {
                blockRows = rangeRows;
                blockColumns = rangeColumns;
                first = false;
                continue;
            }
            if (blockRows == rangeRows && blockColumns == rangeColumns) continue;
            MessageBox.show("w10324");
            return true;
        }
        if (mergedCount == 0) {
            return false;
        }
        int rowSpan = endRow - startRow + 1;
        int columnSpan = endColumn - startColumn + 1;
        if (rowSpan % blockRows != 0 || columnSpan % blockColumns != 0) {
            MessageBox.show("w10324");
            return true;
        }
        if (rowSpan * columnSpan / (blockRows * blockColumns) != mergedCount) {
            MessageBox.show("w10324");
            return true;
        }
        stride = blockRows;
        return false;
    }

    /**
     * Rejects the area when a hidden row begins a block whose following stride - 1 rows are not
     * all hidden; with stride 1 only the hidden flags are read and nothing is rejected.
     */
    private boolean hasLockedCells(SheetModel sheetModel, int startRow, int startColumn, int endRow, int endColumn) {
        int rowCount = endRow - startRow + 1;
        boolean[] hidden = new boolean[rowCount];
        for (int i = 0; i < rowCount; ++i) {
            hidden[i] = sheetModel.isRowHidden(startRow + i);
            if (!hidden[i] || stride <= 1) continue;
            for (int row = startRow + i + 1; row < startRow + i + stride; ++row) {
                if (sheetModel.isRowHidden(row)) continue;
                MessageBox.show("w10324");
                return true;
            }
        }
        return false;
    }

    /**
     * Two ranges are apart when one ends above or left of the other's start; touching edges count
     * as overlap.
     */
    private boolean isOutside(int startRow, int startColumn, int endRow, int endColumn, int otherStartRow, int otherStartColumn, int otherEndRow, int otherEndColumn) {
        if (startRow > otherEndRow || startColumn > otherEndColumn || endRow < otherStartRow || endColumn < otherStartColumn) {
            return true;
        }
        return false;
    }

    /**
     * isRangeBlocked gives no message here; overlapping objects do.
     */
    private boolean isBlocked(SheetModel sheetModel, int row, int column, int rowCount, int columnCount) {
        if (sheetModel.getWorkbook().isRangeBlocked(sheetModel, row, column, rowCount, columnCount)) {
            return true;
        }
        if (SheetHitUtil.overlapsObjects(sheetModel, row, column, row + rowCount - 1, column + columnCount - 1)) {
            MessageBox.show("w10941");
            return true;
        }
        return false;
    }

    /**
     * Resets step, then lets the first merged range for which tryMerge succeeds decide the result;
     * that range is returned without the caps below. Otherwise each bound is capped at the fixed
     * row and column maxima.
     */
    private CellRange adjustRange(SheetModel sheetModel, CellRange cellRange) {
        this.step = 1;
        Vector vector = sheetModel.getMergedRanges();
        if (vector != null) {
            int size = vector.size();
            for (int i = 0; i < size; ++i) {
                CellRange merged = (CellRange)vector.get(i);
                CellRange adjusted;
                if (merged == null || (adjusted = this.tryMerge(merged, cellRange)) == null) continue;
                return adjusted;
            }
        }
        // Bounds are capped independently, so a range lying wholly past the limits collapses onto
        // the last row or column.
        if (cellRange.getStartRow() > 1048575) {
            cellRange.setStartRow(1048575);
        }
        if (cellRange.getEndRow() > 1048575) {
            cellRange.setEndRow(1048575);
        }
        if (cellRange.getStartColumn() > 16383) {
            cellRange.setStartColumn(16383);
        }
        if (cellRange.getEndColumn() > 16383) {
            cellRange.setEndColumn(16383);
        }
        return cellRange;
    }

    /**
     * Applies when the merged range covers the whole first row of cellRange: step grows to the
     * merged height, and if the merge starts higher the range start moves up to it and the range
     * is returned. A merge starting on the same row returns null but still raises step. Example: a
     * range starting at row 6 under a merge of rows 5 to 6 gives step 2 and start row 5.
     */
    private CellRange tryMerge(CellRange merged, CellRange cellRange) {
        int row = cellRange.getStartRow();
        if (merged.contains(new CellRange(row, cellRange.getStartColumn(), row, cellRange.getEndColumn()))) {
            int mergedRows = merged.getRowCount();
            if (mergedRows > this.step) {
                this.step = mergedRows;
            }
            if (merged.getStartRow() != row) {
                cellRange.setStartRow(merged.getStartRow());
                return cellRange;
            }
        }
        return null;
    }

    /**
     * Checks the row directly above and the row directly below the selection, within its columns,
     * for any non-null value.
     */
    private boolean hasNeighborAbove(SheetModel sheetModel, int startRow, int startColumn, int endRow, int endColumn) {
        if (startRow > 0) {
            int above = startRow - 1;
            for (int column = startColumn; column <= endColumn; ++column) {
                if (sheetModel.getCellValue(above, column) == null) continue;
                return true;
            }
        }
        if (endRow < sheetModel.getMaxRow()) {
            int below = endRow + 1;
            for (int column = startColumn; column <= endColumn; ++column) {
                if (sheetModel.getCellValue(below, column) == null) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the columns directly left and right of the selection over its rows widened by one
     * each way and kept inside the sheet, so corner cells count too.
     */
    private boolean hasNeighborAround(SheetModel sheetModel, int startRow, int startColumn, int endRow, int endColumn) {
        startRow = startRow > 0 ? startRow - 1 : 0;
        endRow = endRow < sheetModel.getMaxRow() ? endRow + 1 : sheetModel.getMaxRow();
        if (startColumn > 0) {
            int left = startColumn - 1;
            for (int row = startRow; row <= endRow; ++row) {
                if (sheetModel.getCellValue(row, left) == null) continue;
                return true;
            }
        }
        if (endColumn < sheetModel.getMaxColumn()) {
            int right = endColumn + 1;
            for (int row = startRow; row <= endRow; ++row) {
                if (sheetModel.getCellValue(row, right) == null) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when, for some column, startRow differs from the row step below it in effective
     * style index or in value type; applyRange reads that as a header and only tests for a
     * negative result. A single row, an empty first row, or a single column whose first cell has a
     * value and next cell is empty give 0 at once.
     */
    private int compareBlock(SheetModel sheetModel, int startRow, int startColumn, int endRow, int endColumn) {
        if (startRow == endRow) {
            return 0;
        }
        if (this.isEmptyRow(sheetModel, startRow, startColumn, endColumn)) {
            return 0;
        }
        if (startColumn == endColumn) {
            Object value = sheetModel.getCellValue(startRow, startColumn);
            Object nextValue = sheetModel.getCellValue(startRow + 1, startColumn);
            if (value != null && nextValue == null) {
                return 0;
            }
        }
        Workbook book = sheetModel.getWorkbook();
        boolean matched = false;
        for (int column = startColumn; column <= endColumn; ++column) {
            int styleId;
            int format = sheetModel.getEffectiveStyleIndex(startRow, column);
            if (format != sheetModel.getEffectiveStyleIndex(startRow + this.step, column)) {
                return -1;
            }
            int type = SortComparator.getValueType(sheetModel.getCellValue(startRow, column), book, sheetModel, startRow, column);
            int nextType = SortComparator.getValueType(sheetModel.getCellValue(startRow + this.step, column), book, sheetModel, startRow + this.step, column);
            // Value type 7 on either side leaves the column out of the type comparison.
            if (nextType == 7 || type == 7) continue;
            if (nextType != type) {
                return -1;
            }
            // Only the first column whose row above has a non-zero style id sets matched: true
            // when that style id differs from startRow's, otherwise true when both rows have the
            // same CriteriaHelper value type.
            if (matched || startRow <= 0 || (styleId = sheetModel.getCellStyleId(startRow - 1, column)) == 0) continue;
            matched = sheetModel.getCellStyleId(startRow, column) != styleId;
            if (!matched) {
                matched = CriteriaHelper.valueType(sheetModel.getCellValue(startRow - 1, column), sheetModel.getCellStyle(startRow - 1, column)) == CriteriaHelper.valueType(sheetModel.getCellValue(startRow, column), sheetModel.getCellStyle(startRow, column));
            }
        }
        return matched ? 0 : 1;
    }

    /**
     * A row counts as empty only when every cell in the columns is null; an empty string counts as
     * a value.
     */
    private boolean isEmptyRow(SheetModel sheetModel, int row, int startColumn, int endColumn) {
        for (int column = startColumn; column <= endColumn; ++column) {
            if (sheetModel.getCellValue(row, column) == null) continue;
            return false;
        }
        return true;
    }

    /**
     * Sizes titles, groupFlags and columnIndexes from the header row's columns, counting a merged
     * cell once, and switches every column on for grouping.
     */
    public void initTitles(SheetModel sheetModel, int row, int startColumn, int endColumn) {
        IndexList indexList = this.collectRowIndexes(sheetModel, row, startColumn, endColumn);
        int count = indexList.size();
        boolean numbered = EmbedSSUtil.useNumberedColumns();
        this.titles = new String[count];
        this.groupFlags = new int[count];
        this.columnIndexes = new int[count];
        for (int i = 0; i < count; ++i) {
            this.groupFlags[i] = 1;
        }
        for (int i = 0; i < count; ++i) {
            this.columnIndexes[i] = indexList.get(i);
            this.titles[i] = this.cellTitle(sheetModel, row, indexList.get(i), numbered);
        }
    }

    /**
     * Lists the columns from start to end, jumping past each merged range in the row so only its
     * first column appears: columns 2 to 6 with 3 and 4 merged give 2, 3, 5, 6.
     */
    public IndexList collectRowIndexes(SheetModel sheetModel, int row, int startColumn, int endColumn) {
        IndexList indexList = new IndexList();
        for (int column = startColumn; column < endColumn + 1; ++column) {
            indexList.add(column);
            if (!sheetModel.isMerged(row, column)) continue;
            column = sheetModel.getMergedRange(row, column).getEndColumn();
        }
        return indexList;
    }

    /**
     * Builds generated names from the same column list as initTitles: a fixed prefix plus the
     * 1-based column number or the letter label from ReferenceInput. It replaces columnIndexes
     * with an equal list.
     */
    public void initColumns(SheetModel sheetModel, int row, int startColumn, int endColumn) {
        IndexList indexList = new IndexList();
        for (int column = startColumn; column < endColumn + 1; ++column) {
            indexList.add(column);
            if (!sheetModel.isMerged(row, column)) continue;
            column = sheetModel.getMergedRange(row, column).getEndColumn();
        }
        int count = indexList.size();
        this.columnNames = new String[count];
        this.columnIndexes = new int[count];
        if (EmbedSSUtil.useNumberedColumns()) {
            for (int i = 0; i < count; ++i) {
                this.columnIndexes[i] = indexList.get(i);
                this.columnNames[i] = "\u5217" + Integer.toString(indexList.get(i) + 1);
            }
        } else {
            for (int i = 0; i < count; ++i) {
                this.columnIndexes[i] = indexList.get(i);
                this.columnNames[i] = "\u5217" + this.columnLabel(indexList.get(i));
            }
        }
    }

    /**
     * Scans every listed column from startRow to endRow after unwrapping formulas and stops at the
     * first null cell.
     */
    private void checkBlankColumns(SheetModel sheetModel, IndexList indexList, int startRow, int endRow) {
        int count = indexList.size();
        for (int i = 0; i < count; ++i) {
            for (int row = startRow; row <= endRow; ++row) {
                if (this.unwrap(sheetModel.getCellValue(row, indexList.get(i))) != null) continue;
                this.hasBlankColumns = true;
                return;
            }
        }
        this.hasBlankColumns = false;
    }

    public boolean isBlankColumns() {
        return this.hasBlankColumns;
    }

    /**
     * An empty header cell gets a parenthesised generated label, numbered or lettered as in
     * initColumns; otherwise the cell's formatted text is used.
     */
    private String cellTitle(SheetModel sheetModel, int row, int column, boolean numbered) {
        return sheetModel.getCellValue(row, column) == null ? "(\u5217" + (numbered ? Integer.toString(column + 1) : this.columnLabel(column)) + ')' : DuplicateRemover.cellText(sheetModel, row, column);
    }

    private String columnLabel(int column) {
        return ReferenceInput.columnName(column);
    }

    /**
     * Formats the cell's value with the cell's format through ValueUtil.
     */
    public static String cellText(SheetModel sheetModel, int row, int column) {
        Object object = sheetModel.getCellValue(row, column);
        return DuplicateRemover.formatValue(sheetModel.getWorkbook(), object, sheetModel.getCellFormat(row, column));
    }

    public static String formatValue(Workbook book, Object object, CellStyle cellStyle) {
        return ValueUtil.format(book, object, cellStyle);
    }

    public String[] getTitles() {
        return this.titles;
    }

    public String[] getColumnNames() {
        return this.columnNames;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    /**
     * Changes whether the header block is skipped: turning it on moves the start row down by step,
     * turning it off moves it back up, and the table selection follows. Without a view table the
     * call returns before reversed is updated.
     */
    public void toggleReverse(boolean reverse, SheetView sheetView) {
        if (sheetView == null || sheetView.getTable() == null) {
            return;
        }
        // XOR is true only when the requested state differs from the current one, so repeated
        // calls with the same value shift nothing.
        if (reverse ^ this.reversed) {
            if (reverse) {
                this.selection.setStartRow(this.selection.getStartRow() + this.step);
            } else {
                this.selection.setStartRow(this.selection.getStartRow() - this.step);
            }
            sheetView.getTable().selectRange(this.selection, true);
            this.reversed = reverse;
        }
    }

    public void setWithHeader(boolean withHeader) {
        this.withHeader = withHeader;
    }

    /**
     * Stores the reference itself, so later start-row shifts by applyRange or toggleReverse change
     * the passed range.
     */
    public void setSelection(CellRange cellRange) {
        this.selection = cellRange;
    }

    public void setReversedFlag(boolean reversed) {
        this.reversed = reversed;
    }

    public void setColumnIndexes(int[] columnIndexes) {
        this.columnIndexes = columnIndexes;
    }

    /**
     * Flags are read by position against columnIndexes in findDuplicates, and a 1 marks a column
     * to group by.
     */
    public void setGroupFlags(int[] groupFlags) {
        this.groupFlags = groupFlags;
    }
}
